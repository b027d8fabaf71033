/*
 * Adds one member to the active group conversation from a text-entry dialog. Confirming resolves
 * the typed number to a user id and sends an add-member request on a worker thread while the
 * calling thread waits. On a success status it saves a local status message and passes it to a
 * group status task. The reply supplies the sender address and the member map used by both the
 * stored message and the status task. Which group and conversation are touched comes from static
 * MessagesActivity state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.CallSession;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.dialogs.TextEntryDialog;
import com.peltadex.android.horizoncalllibrary.message3.GroupStatusMessage;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AbbeyGroupInviteDialog extends TextEntryDialog {
    final MessagesActivity activity;
    protected AbbeyContactFilter contactFilter;

    public AbbeyGroupInviteDialog(MessagesActivity activity, Activity context, String title, String message) {
        super(context, title, message);
        this.activity = activity;
        // findViewById is called on the inherited view; if viewAbbeyContactFilter is missing
        // there, the null result makes the next line throw.
        this.contactFilter = (AbbeyContactFilter) this.view.findViewById(ViewIds.viewAbbeyContactFilter);
        this.contactFilter.setVisibility(View.VISIBLE);
        this.contactFilter.setTextColors(MessagesActivity.colorBlack);
    }

    /**
     * Any failure is caught below and only logged, such as a user id that does not parse as a long
     * or an exception from the future.
     */
    protected void addMember(String number) {
        try {
            List<Long> numberList = new ArrayList<Long>();
            String userId = Session.getUserIdByNumber(number);
            numberList.add(Long.valueOf(userId));

            GroupAdminNodeRequest newMemberRequest = new GroupAdminNodeRequest(GroupRequestType.AddMember, MessagesActivity.activeContactId, numberList);
            Future<GroupAdminNodeRequest> future = Executors.newSingleThreadExecutor().<GroupAdminNodeRequest>submit(new AddMemberTask(this, newMemberRequest));
            // get() blocks until AddMemberTask has sent the request; that task turns send errors
            // into an Error status rather than throwing.
            GroupAdminNodeRequest reply = future.get();
            // OK, KeepOpen and CloseSocket all count as success; any other status skips the status
            // message without logging.
            if (reply.getStatus() == ResponseStatus.OK || reply.getStatus() == ResponseStatus.KeepOpen || reply.getStatus() == ResponseStatus.CloseSocket) {
                // One UTC timestamp fills both time fields, and the new id links the stored row to
                // the status task below.
                String utcTimestamp = CallUtils.formatUtcTimestamp(Calendar.getInstance());
                long messageId = IdGenerator.nextId();
                DbMessageWithTtl statusMsg = new DbMessageWithTtl(reply.getPrimaryAddress(), 1, String.format(Strings.memberAddedFormat, Session.getContactName(userId, true)), MessageType.GroupDetails.getCode(), utcTimestamp, utcTimestamp, 255, true, "", "", messageId, 0L, false, null, MessagesActivity.timedMessageSeconds);
                long conversationId = Session.saveMessage(statusMsg, MessagesActivity.activeConversationId, GroupRequestType.toPermissionString(reply.getTimingMode()), MessagesActivity.hasSecureSession);

                Map<Long, Integer> members = reply.getTimingMode();
                // The task gets the saved conversation id, the same message and member map, and
                // the user's own UserExt setting; its sender id is the reply's primary address
                // parsed as a long.
                GroupStatusMessage task2 = new GroupStatusMessage(MessagesActivity.instance, conversationId, statusMsg, messageId, UserSettingsStore.getLong(SettingKey.UserExt), GroupRequestType.AddMember, members, MessagesActivity.hasSecureSession);
                task2.setSenderId(Long.valueOf(reply.getPrimaryAddress()));
                task2.setGroupName(MessagesActivity.activeConversationId);
                task2.executeOnPool(new Void[0]);

                Session.log(MessagesActivity.logTag, "Member Added: " + reply.toString());
            }
        } catch (Exception e) {
            Session.logError(MessagesActivity.logTag, "Error getting group members.", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_group_invite;
    }

    @Override
    public void onCancel() {
        hideKeyboard();
        super.onCancel();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.contactFilter.getWindowToken(), 0);
    }

    @Override
    public boolean onConfirm() {
        // An empty filter returns false before any request or keyboard change. Otherwise addMember
        // blocks until the reply arrives, then the keyboard is hidden and the base confirm runs.
        String number = this.contactFilter.getFilterText();
        if (StringUtils.isEmpty(number))
            return false;
        addMember(number);
        hideKeyboard();
        return super.onConfirm();
    }
}
