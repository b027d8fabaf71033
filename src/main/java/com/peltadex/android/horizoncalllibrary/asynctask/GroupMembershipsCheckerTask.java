/*
 * Background task that finds a user's group memberships and saves a group-details message for each
 * one. A group id above zero from the constructor selects that single group, which is refreshed
 * through GetGroupDetailsCallable; otherwise every group is fetched through GetGroupsCallable.
 * Each group found becomes a DbMessageWithTtl saved through Session, followed by progress codes
 * for the UI. doInBackground runs checkGroupMemberships, and onPostExecute passes the count to
 * handleResult, which may show it in a dialog. The message strings are static, so each new
 * instance overwrites them for all instances.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GroupMembershipsCheckerTask extends ActivityTask<String, String, Integer> {
    /**
     * Static texts read from resources by both constructors; whichever instance was built last
     * decides the text every instance shows.
     */
    public static String refreshedMessage;
    public static String existingGroupMessage;
    public static String membershipsFoundMessage;
    public static String serverErrorMessage;
    public static String networkErrorMessage;
    public static String unknownErrorMessage;
    private final String TAG = (GroupMembershipsCheckerTask.class.getName());
    private final long groupId;
    private final String groupName;
    private final boolean showResult;
    /**
     * When true, a refreshed single group still gives its failover address, but no details record
     * is created or saved.
     */
    private boolean skipExisting = false;

    /**
     * Single-group constructor; it always sets showResult to true, but handleResult only shows the
     * count when groupId is zero or less.
     */
    public GroupMembershipsCheckerTask(Activity activity, long groupId, String groupName, boolean skipExisting) {
        super(activity, false);
        serverErrorMessage = activity.getString(StringResourceIds.Error_Server_Error);
        networkErrorMessage = activity.getString(StringResourceIds.Error_Network_Error);
        unknownErrorMessage = activity.getString(StringResourceIds.Error_Unknown_Error);
        refreshedMessage = activity.getString(StringResourceIds.Text_Group_Info_Refreshed);
        existingGroupMessage = activity.getString(StringResourceIds.Text_Existing_Group_Found);
        membershipsFoundMessage = activity.getString(StringResourceIds.Text_Group_Memberships_Found);
        this.groupId = groupId;
        this.groupName = groupName;
        this.showResult = true;
        this.skipExisting = skipExisting;
    }

    /**
     * All-groups constructor: groupId 0 makes checkGroupMemberships fetch the full membership
     * list.
     */
    public GroupMembershipsCheckerTask(Activity activity, boolean showResult) {
        super(activity, false);
        serverErrorMessage = activity.getString(StringResourceIds.Error_Server_Error);
        networkErrorMessage = activity.getString(StringResourceIds.Error_Network_Error);
        unknownErrorMessage = activity.getString(StringResourceIds.Error_Unknown_Error);
        refreshedMessage = activity.getString(StringResourceIds.Text_Group_Info_Refreshed);
        existingGroupMessage = activity.getString(StringResourceIds.Text_Existing_Group_Found);
        membershipsFoundMessage = activity.getString(StringResourceIds.Text_Group_Memberships_Found);
        groupId = 0;
        groupName = "";
        this.showResult = showResult;
    }

    /**
     * Builds a group-details record of type MessageType.GroupDetails with a fixed ttl of 255; the
     * same timestamp fills both date arguments.
     */
    private MessageRecord createGroupInfo(final String number, final String date, final long msgId, final String msg) {
        final int ttl = 255;
        return new DbMessageWithTtl(number, 1, msg, MessageType.GroupDetails.getCode(), date, date, ttl, false, "", "", msgId, 0, false, null, 0);
    }

    @SuppressLint("UseSparseArrays")
    public Integer checkGroupMemberships(String... params) {
        // Only the count or -99 ever leaves this method, because one of them replaces -1 on every
        // path.
        Integer result = -1;
        try {
            Map<Long, String> groupMemberships = null;
            String address = "";
            if (groupId <= 0L) {
                GroupAdminNodeRequest getGroupsRequest = new GroupAdminNodeRequest(GroupRequestType.GetGroups);
                // The request runs on a single-thread executor, and future.get() blocks here until
                // it finishes, so this method has to run off the UI thread, as it does from
                // doInBackground.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                GetGroupsCallable getGroupsCallable = new GetGroupsCallable(this, getGroupsRequest);
                Future<GroupAdminNodeRequest> future = executor.submit(getGroupsCallable);
                getGroupsRequest = future.get();
                groupMemberships = getGroupsRequest.getGroupMemberships();
            }
            else {
                // A known group skips the server list and becomes a one-entry map holding its id
                // and name.
                groupMemberships = new HashMap<Long, String>();
                groupMemberships.put(groupId, groupName);
            }
            Map<Long, Integer> routes = null;
            MessageRecord groupDetails = null;
            // The loop variable shadows the groupId field, so the field is read explicitly as
            // this.groupId below.
            for (long groupId : groupMemberships.keySet()) {
                // The details request is only sent when exactly one group is in the map and the
                // field is non-zero. For example, groupId 42 from the constructor takes this
                // branch, while a fetched list of three groups takes the else branch for each
                // entry.
                if (groupMemberships.keySet().size() == 1 && this.groupId != 0) {
                    GroupAdminNodeRequest getGroupDetailsRequest = new GroupAdminNodeRequest(GroupRequestType.GetGroupDetails,
                            String.valueOf(groupId));
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    GetGroupDetailsCallable getGroupDetailsCallable = new GetGroupDetailsCallable(this, getGroupDetailsRequest);
                    Future<GroupAdminNodeRequest> future = executor.submit(getGroupDetailsCallable);
                    getGroupDetailsRequest = future.get();
                    // With an Error status, or an empty failover address, groupDetails stays null
                    // and nothing is saved for this group.
                    if (getGroupDetailsRequest.getStatus() != ResponseStatus.Error) {
                        if (!StringUtils.isEmpty(getGroupDetailsRequest.getFailoverAddress())) {
                            address = getGroupDetailsRequest.getFailoverAddress();
                            if (!skipExisting) {
                                final Calendar now = Calendar.getInstance();
                                String date = CallUtils.formatUtcTimestamp(now);
                                long msgId = IdGenerator.nextId();
                                groupDetails = createGroupInfo(getGroupDetailsRequest.getPrimaryAddress(), date, msgId, refreshedMessage);
                                // The timing-mode map is kept only here and becomes the permission
                                // string passed to saveMessage.
                                routes = getGroupDetailsRequest.getTimingMode();
                            }
                        }
                    }
                }
                else {
                    // In the list path, the map value is used as the address. The record's number
                    // is "00" followed by the group id, so id 42 gives "0042".
                    address = groupMemberships.get(groupId);
                    final Calendar now = Calendar.getInstance();
                    String date = CallUtils.formatUtcTimestamp(now);
                    long msgId = IdGenerator.nextId();
                    groupDetails = createGroupInfo("00" + groupId, date, msgId, existingGroupMessage);
                }
                // The record is saved with the permission string built from routes, or with no
                // permission string if routes is null or empty. Then two progress updates go out:
                // code 1002 on its own, and code 1008 with the group id, message text and number.
                if (groupDetails != null) {
                    Session.saveMessage(groupDetails, address, (routes == null || routes.size() == 0 ? "" : GroupRequestType
                                    .toPermissionString(routes)), false);
                    publishProgress(new String[] { "1002" } );
                    publishProgress(new String[] { "1008", String.valueOf(groupId), groupDetails.getMessage(), groupDetails.getNumber() } );
                }
            }
            // The result counts the groups examined, not the records saved, so groups skipped
            // because of errors or skipExisting still count.
            result = groupMemberships.size();
        } catch (Exception e) {
            Session.logError(TAG, "GroupMembershipsCheckerTask", e );
            // Any exception, including one rethrown by future.get(), is logged and reported as
            // -99.
            result = -99;
        }
        return result;
    }

    protected void handleResult(Integer result) {
        // Calls the base onPostExecute directly; calling this class's onPostExecute would loop
        // back into handleResult.
        super.onPostExecute(result);
        // For example, a result of 3 shows "3 " followed by membershipsFoundMessage. A -99 failure
        // is shown the same way.
        if (groupId <= 0L && showResult)
            showMessage(result + " " + membershipsFoundMessage);
    }

    protected void showMessage(String msg) {
        // A dialog is only shown while the activity still exists and is not finishing, because an
        // Android dialog cannot be shown on a window that is going away.
        if (!isActivityGone() && !getActivity().isFinishing()) {
            MessageDialog ad = new MessageDialog(getActivity(), "", msg);
            ad.show();
        }
    }
    
    @SuppressLint("UseSparseArrays")
    @Override
    protected Integer doInBackground(String... params) {
        return checkGroupMemberships(params);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
