/*
 * Drives an expandable list of group members in which each member is a parent row with exactly one
 * child row of action buttons. A parent row turns the member's numeric name into an alias prefixed
 * with "+". It fills Session's contact id and name caches on a miss, styles the row by role and
 * ban state, and may start a ContactPhotoTask. The promote, demote, remove, leave and owner
 * methods send a GroupAdminNodeRequest through a task on a new single-thread executor and block on
 * its Future. The promote, demote and remove paths save a group-details notice and start a
 * GroupStatusMessage only on an OK, KeepOpen or CloseSocket status, while the leave path saves its
 * notice before sending. Click listeners built in getChildView receive this adapter, and
 * CallClickListener2 calls back into showMessage.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.message3.GroupStatusMessage;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.CapabilityFlags;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Expandable list adapter for the members of a group chat.
 * 
 * Each member row expands into a row of actions: call, message, remove and
 * toggle admin.
 */
public class GroupMembersAdapter extends BaseExpandableListAdapter {

	private static final String logTag = GroupMembersAdapter.class
			.getName();

	protected MessagesActivity activity;
	protected List<ListEntry> members;
	protected LayoutInflater inflater;
	/**
	 * Found once in the constructor and never refreshed, so later changes to members do not update
	 * it.
	 */
	protected ListEntry selfMember;
	/**
	 * These colors are static, so every new adapter reloads them from resources and they are
	 * shared by all instances.
	 */
	protected static int blackColor;
	protected static int whiteColor;
	protected static int recentChildBackgroundColor;
	/**
	 * Set once from Session.isChatPrivate for the current number, and passed unchanged to every
	 * saveMessage and GroupStatusMessage call in this class.
	 */
	private  boolean isAdmin;

	public GroupMembersAdapter(MessagesActivity activity,
			List<ListEntry> members) {
		super();
		this.members = members;
		this.activity = activity;
		this.inflater = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Must come after members is assigned, because findSelfMember iterates over that list.
		this.selfMember = findSelfMember();
		blackColor = activity.getResources().getColor(
				ColorResources.Black);
		whiteColor = activity.getResources().getColor(
				ColorResources.White);
		recentChildBackgroundColor = activity.getResources().getColor(
				ColorResources.RecentChildBackground);
		isAdmin = Session.isChatPrivate(MessagesActivity.getCurrentNumber());
	}

	/**
	 * Returns the first member whose alias matches the alias of any of this account's virtual SIM
	 * prefixes, or null when none match. A prefix that is not numeric only skips that prefix, and
	 * a member name that is not numeric only skips that member, because the inner catches swallow
	 * the parse failure before it reaches the outer one.
	 */
	protected ListEntry findSelfMember() {
		try {
			for(String number : UserAccount.getVirtualSimPrefixes()) {
				try {
					String aliasedNumber = String.valueOf(Session.getAliasForUserExt(Long.valueOf(number)));
					for(ListEntry member : members) {
						try {
							String aliasedName = String.valueOf(Session.getAliasForUserExt(Long.valueOf(member.getName())));
							if (aliasedNumber.equalsIgnoreCase(aliasedName))
								return member;
						} catch (NumberFormatException e) {
						}
					}
				} catch (Exception e) {
				}				
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/**
	 * Clears the members-changed flag after opening, whereas the permission methods set it to
	 * true.
	 */
	protected void showMessage(String messageNumber) {
		activity.openConversation(messageNumber);
		MessagesActivity.setMembersChanged(false);
		return;
	}

	/**
	 * Sends an AddPermissions request carrying the GroupAdmin bit and blocks the calling thread
	 * until ContactSyncTask returns the answered request. The notice names only userIDs.get(0), so
	 * an empty list throws and is logged by the catch. The members-changed flag is set after any
	 * status, including rejected ones, but not after an exception.
	 */
	protected void promoteToAdmin(List<Long> userIDs, String groupID) {
		try {
			GroupAdminNodeRequest ntr = new GroupAdminNodeRequest(
					GroupRequestType.AddPermissions,
					groupID, userIDs, String.valueOf(CapabilityFlags.GroupAdmin.getBitValue()));
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<GroupAdminNodeRequest> taskResult = executor
					.submit(new ContactSyncTask(this, ntr));
			// get() blocks until the task ends. A failure inside the task arrives as an
			// ExecutionException and falls to the catch below.
			GroupAdminNodeRequest ntrf = taskResult.get();
			// Any status other than OK, KeepOpen or CloseSocket skips the notice and the
			// GroupStatusMessage.
			if (ntrf.getStatus() != ResponseStatus.OK
					&& ntrf.getStatus() != ResponseStatus.KeepOpen
					&& ntrf.getStatus() != ResponseStatus.CloseSocket) {

			}else{

				String dateString = CallUtils
						.formatUtcTimestamp(Calendar
								.getInstance());
				long messageId = IdGenerator.nextId();
				
				String reason = String.format(
						Strings.memberPromotedToAdminFormat, Session.getContactName(String.valueOf(userIDs.get(0)), true));

				// The notice is saved before the GroupStatusMessage is built, because the id
				// returned by saveMessage is passed to it.
				DbMessageWithTtl m = new DbMessageWithTtl(ntrf.getPrimaryAddress(),
						1, reason,
						MessageType.GroupDetails.getCode(), dateString, dateString,
						255, true,
						"", "", messageId, 0, false,
						null, 0);

				// The permission map returned by the node is stored with the message as a
				// permission string, and the same map is handed to GroupStatusMessage.
				long id = Session.saveMessage(m,ntrf.getFailoverAddress(), GroupRequestType.toPermissionString(ntrf.getTimingMode()), isAdmin);
				Map<Long,Integer> changed = ntrf.getTimingMode();
				GroupStatusMessage gsm = new GroupStatusMessage(
						MainActivity.getInstance(),
						id,
						m,
						messageId,
						UserSettingsStore
								.getLong(SettingKey.UserExt),
						GroupRequestType.AddPermissions, changed, isAdmin);
				// A non-numeric primary address makes Long.valueOf throw here, after the message
				// has already been saved; the catch logs it.
				gsm.setSenderId(Long.valueOf(ntrf
						.getPrimaryAddress()));
				
				gsm.setGroupName(MessagesActivity.activeConversationId);
				// The status message runs asynchronously and is not awaited, unlike the leave path
				// in changeMemberRole.
				gsm.executeOnPool(new Void[0]);
				
				Session.logError(logTag, reason);
			}
			MessagesActivity.setMembersChanged(true);

		} catch (Exception e) {
			Session.logError(logTag, "Error Changing the Group Members Permissions to Admin.", e);
		}
	}


	/**
	 * Chooses between two paths by comparing the first id with this account's UserExt. For
	 * example, with userIDs [42] and UserExt 42 the user leaves the group; with UserExt 7, member
	 * 42 is removed. The members-changed flag is set at the end of either path unless an exception
	 * was thrown.
	 */
	public void changeMemberRole(List<Long> userIDs, String grpID, boolean isOwner, long myUserId) {
		try {
			long userToRemove = userIDs.get(0);
			long myId = UserSettingsStore.getLong(SettingKey.UserExt);
			if (myId == userToRemove) {
				
				Map<Long,Integer> response = null;
				// A leaving owner first promotes myUserId to owner and uses the permission map
				// that request returns. If promoteToOwner yields null, the remove call throws into
				// the outer catch, so no leave notice or LeaveGroup request follows.
				if (isOwner) {
					List<Long> users = new ArrayList<Long>();
					users.add(myUserId);
					response = promoteToOwner(users, grpID);
					response.remove(myId);
				} else {
					// A non-owner instead reads the stored permissions of the active conversation.
					// In both branches the leaving user's own id is then dropped from the map.
					response =  GroupRequestType.parsePermissions(Session.getGroupPermissions(MessagesActivity.activeConversationId));
					response.remove(myId);
				}
				String dateString = CallUtils.formatUtcTimestamp(Calendar
						.getInstance());
				long messageId = IdGenerator.nextId();
				
				String reason = String.format(Strings.memberLeftGroupFormat, Session.getContactName(String.valueOf(userIDs.get(0)), true));

				// The leave notice is addressed to "00" plus the active contact id, not to an
				// address from a node response, because no response exists yet on this path.
				DbMessageWithTtl m = new DbMessageWithTtl("00"+MessagesActivity.activeContactId,
						1, reason,
						MessageType.GroupDetails.getCode(),
						dateString, dateString,
						255, true,
						"", "", messageId, 0, false,
						null, 0);

				long id = Session.saveMessage(m, MessagesActivity.activeConversationId, GroupRequestType.toPermissionString(response), isAdmin);

				GroupStatusMessage gsm = new GroupStatusMessage(
						MainActivity.getInstance(),
						id,
						m,
						messageId,
						UserSettingsStore
								.getLong(SettingKey.UserExt),
								GroupRequestType.LeaveGroup, response, isAdmin);
				gsm.setSenderId(Long.valueOf(MessagesActivity.activeContactId));
				gsm.setGroupName(MessagesActivity.activeConversationId);
				gsm.executeOnPool(new Void[0]);
				// Waits for the status message task to finish before the LeaveGroup request is
				// built and submitted.
				gsm.get();
				GroupAdminNodeRequest ntr = new GroupAdminNodeRequest(
						GroupRequestType.LeaveGroup,
						grpID, userIDs, String.valueOf(CapabilityFlags.GroupAdmin.getBitValue()));
				ExecutorService executor = Executors.newSingleThreadExecutor();
				Future<GroupAdminNodeRequest> taskResult = executor
						.submit(new ContactLoadTask(this, ntr));
				// The leave path does not branch on this status.
				GroupAdminNodeRequest ntrf = taskResult.get();
			} else {

				// The removal path follows the same submit-and-wait pattern as promoteToAdmin,
				// with RemoveGroupMembers and ContactSaveTask.
				GroupAdminNodeRequest ntr = new GroupAdminNodeRequest(
						GroupRequestType.RemoveGroupMembers,
						grpID, userIDs, String.valueOf(CapabilityFlags.GroupAdmin.getBitValue()));
				ExecutorService executor = Executors.newSingleThreadExecutor();
				Future<GroupAdminNodeRequest> taskResult = executor
						.submit(new ContactSaveTask(this, ntr));
				GroupAdminNodeRequest ntrf = taskResult.get();
				if (ntrf.getStatus() != ResponseStatus.OK
						&& ntrf.getStatus() != ResponseStatus.KeepOpen
						&& ntrf.getStatus() != ResponseStatus.CloseSocket) {
					// Error removing the user from the group
				}else{
					String dateString = CallUtils
							.formatUtcTimestamp(Calendar
									.getInstance());
					long messageId = IdGenerator.nextId();
					// The text is a fixed prefix plus the contact name of the first id. For
					// example, id 42 gives "You removed " followed by whatever
					// Session.getContactName returns for "42".
					StringBuffer reason = new StringBuffer("You removed ");
					Long removed = userIDs.get(0);
					reason.append(Session.getContactName(
							String.valueOf(removed), true));
					DbMessageWithTtl m = new DbMessageWithTtl(ntrf.getPrimaryAddress(),
							1, reason.toString(),
							MessageType.GroupDetails.getCode(), dateString, dateString,
							255, true,
							"", "", messageId, 0, false,
							null, 0);

					long id = Session.saveMessage(m,ntrf.getFailoverAddress(), GroupRequestType.toPermissionString(ntrf.getTimingMode()), isAdmin);
					Map<Long,Integer> changed = ntrf.getTimingMode();
					GroupStatusMessage gsm = new GroupStatusMessage(
							MainActivity.getInstance(),
							id,
							m,
							messageId,
							UserSettingsStore
									.getLong(SettingKey.UserExt),
							GroupRequestType.RemoveGroupMembers, changed, isAdmin);
					gsm.setSenderId(Long.valueOf(ntrf
							.getPrimaryAddress()));
					
					gsm.setGroupName(MessagesActivity.activeConversationId);
					gsm.executeOnPool(new Void[0]);
					Session.logError(logTag, reason.toString());
				}
			}
			MessagesActivity.setMembersChanged(true);
		} catch (Exception e) {
			Session.logError(logTag, "Error Changing the Group Members Permissions to Admin.", e);
		}
	}


	/**
	 * Mirrors promoteToAdmin with RemovePermissions and ContactUpdateTask. The accepted statuses,
	 * the save-before-GroupStatusMessage order and the unconditional members-changed flag are the
	 * same.
	 */
	protected void demoteFromAdmin(List<Long> userIDs, String groupID) {
		try {
			GroupAdminNodeRequest ntr = new GroupAdminNodeRequest(
					GroupRequestType.RemovePermissions,
					groupID, userIDs, String.valueOf(CapabilityFlags.GroupAdmin.getBitValue()));
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<GroupAdminNodeRequest> taskResult = executor
					.submit(new ContactUpdateTask(this, ntr));
			GroupAdminNodeRequest ntrf = taskResult.get();
			if (ntrf.getStatus() != ResponseStatus.OK
					&& ntrf.getStatus() != ResponseStatus.KeepOpen
					&& ntrf.getStatus() != ResponseStatus.CloseSocket) {

			}else{

				String dateString = CallUtils
						.formatUtcTimestamp(Calendar
								.getInstance());
				long messageId = IdGenerator.nextId();
				
				String reason = String.format(
						Strings.memberDemotedFromAdminFormat, Session.getContactName(String.valueOf(userIDs.get(0)), true));

				DbMessageWithTtl m = new DbMessageWithTtl(ntrf.getPrimaryAddress(),
						1, reason,
						MessageType.GroupDetails.getCode(), dateString, dateString,
						255, true,
						"", "", messageId, 0, false,
						null, 0);

				long id = Session.saveMessage(m,ntrf.getFailoverAddress(), GroupRequestType.toPermissionString(ntrf.getTimingMode()), isAdmin);
				Map<Long,Integer> changed = ntrf.getTimingMode();
				GroupStatusMessage gsm = new GroupStatusMessage(
						MainActivity.getInstance(),
						id,
						m,
						messageId,
						UserSettingsStore
								.getLong(SettingKey.UserExt),
						GroupRequestType.RemovePermissions, changed, isAdmin);
				gsm.setSenderId(Long.valueOf(ntrf
						.getPrimaryAddress()));
				
				gsm.setGroupName(MessagesActivity.activeConversationId);
				gsm.executeOnPool(new Void[0]);
				Session.logError(logTag, reason);
			}

			MessagesActivity.setMembersChanged(true);

		} catch (Exception e) {
			Session.logError(logTag, "Error Demoting the Group Members Permissions from Admin.", e);
		}
	}


	/**
	 * Adds the GroupOwner bit rather than GroupAdmin. It returns the node's permission map on an
	 * accepted status, and null on a rejected status or an exception. Unlike the other methods, it
	 * passes userIDs.get(0) rather than this account's UserExt to GroupStatusMessage.
	 */
	protected Map<Long,Integer> promoteToOwner(List<Long> userIDs, String groupID) {
		Map<Long,Integer> response = null;
		try {
			GroupAdminNodeRequest ntr = new GroupAdminNodeRequest(
					GroupRequestType.AddPermissions,
					groupID, userIDs, String.valueOf(CapabilityFlags.GroupOwner.getBitValue()));
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<GroupAdminNodeRequest> taskResult = executor
					.submit(new CallableStateTask(this, ntr));
			GroupAdminNodeRequest ntrf = taskResult.get();
			if (ntrf.getStatus() == ResponseStatus.OK
					|| ntrf.getStatus() == ResponseStatus.KeepOpen
					|| ntrf.getStatus() == ResponseStatus.CloseSocket) {

				String dateString = CallUtils
						.formatUtcTimestamp(Calendar
								.getInstance());
				long messageId = IdGenerator.nextId();
				
				String reason = String.format(Strings.memberPromotedToOwnerFormat, Session.getContactName(String.valueOf(userIDs.get(0)), true));

				DbMessageWithTtl m = new DbMessageWithTtl(ntrf.getPrimaryAddress(),
						1, reason,
						MessageType.GroupDetails.getCode(), dateString, dateString,
						255, true,
						"", "", messageId, 0, false,
						null, 0);

				long id = Session.saveMessage(m,ntrf.getFailoverAddress(), GroupRequestType.toPermissionString(ntrf.getTimingMode()), isAdmin);
				response = ntrf.getTimingMode();
				GroupStatusMessage gsm = new GroupStatusMessage(
						MainActivity.getInstance(),
						id,
						m,
						messageId,
						userIDs.get(0),
						GroupRequestType.AddPermissions, response, isAdmin);
				gsm.setSenderId(Long.valueOf(ntrf
						.getPrimaryAddress()));
				
				gsm.setGroupName(MessagesActivity.activeConversationId);
				gsm.executeOnPool(new Void[0]);
				Session.logError(logTag, reason);

			}
			MessagesActivity.setMembersChanged(true);

		} catch (Exception e) {
			Session.logError(logTag, "Error Changing the Group Members Permissions to Admin.", e);
		}
		return response;
	}

	/**
	 * Child rows carry no data object; getChildView reads the member from members by group
	 * position instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Inflates a new row on every call and ignores convertView. Listeners are attached to all four
	 * buttons whatever their visibility, and each listener receives rowView, so CallClickListener2
	 * hides the parent of this row.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(
				LayoutResources.group_member_options_listitem, parent, false);

		BaseRecentsHolder holder = new BaseRecentsHolder(this);
		holder.primaryButton = (Button) rowView.findViewById(ViewIds.buttonCall);
		holder.secondaryButton = (Button) rowView.findViewById(ViewIds.buttonMessage);
		holder.tertiaryButton = (Button) rowView.findViewById(ViewIds.buttonDelete);
		holder.quaternaryButton = (Button) rowView
				.findViewById(ViewIds.buttonToggleAdmin);
		ListEntry m = members.get(groupPosition);
		String number = m.getName();
		// An owning self member in a group of more than one member sees remove and toggle on every
		// row, including its own. For example, with an owner and three members, both buttons show
		// on all three rows.
		if (selfMember != null && selfMember.isOwner() && members.size() > 1) {
			holder.tertiaryButton.setVisibility(View.VISIBLE);
			holder.quaternaryButton.setVisibility(View.VISIBLE);
		} else {
			// Otherwise remove appears only on the row whose name equals this account's UserExt.
			// For example, with UserExt 42, only the row named "42" shows it, and toggle stays
			// hidden on every row.
			if (m.getName().equals(String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt))))
				holder.tertiaryButton.setVisibility(View.VISIBLE);
			else 
				holder.tertiaryButton.setVisibility(View.GONE);
				
			holder.quaternaryButton.setVisibility(View.GONE);
		}
		holder.primaryButton.setOnClickListener(new CallClickListener2(
				this, rowView, number));
		holder.tertiaryButton.setOnClickListener(new ContactMessageClickListener(
				this, rowView, m));
		holder.secondaryButton.setOnClickListener(new NumberMessageClickListener(this, rowView,
				number));
		holder.quaternaryButton.setOnClickListener(new ContactActionClickListener(this, rowView,
				m));
		return rowView;
	}

	/**
	 * Every member has exactly one child: its action row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return members.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Builds a new row each time without reusing convertView. The displayed number, the caches and
	 * the photo lookup all use the "+"-prefixed form.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(LayoutResources.group_member_listitem, parent,
				false);

		BaseRecentsHolder holder = new BaseRecentsHolder(this);
		holder.rootLayout = (LinearLayout) rowView
				.findViewById(ViewIds.linearLayoutMemberRow);
		holder.subtitleView = (TextView) rowView
				.findViewById(ViewIds.textViewId);
		holder.detailView = (TextView) rowView
				.findViewById(ViewIds.textViewDisplayName);
		holder.titleView = (TextView) rowView
				.findViewById(ViewIds.textViewPhoneNumber);
		holder.iconView = (ImageView) rowView
				.findViewById(ViewIds.imageViewContact);
		holder.typeIcon = (ImageView) rowView
				.findViewById(ViewIds.imageViewStatus);
		ListEntry m = members.get(groupPosition);
		String number = m.getName();
		// Numeric names are replaced by their alias; a non-numeric name makes Long.valueOf throw,
		// and the name is kept as it is.
		try {
			number = String.valueOf(Session.getAliasForUserExt(Long.valueOf(number)));
		} catch (NumberFormatException e) {
		}
		// For example, a name that aliases to "4915" is displayed and looked up as "+4915".
		number = new StringBuilder("+").append(number).toString();
		// On a cache miss, the contact id is looked up and stored under the "+" number, so later
		// redraws skip the lookup.
		Long id = Session.getCachedLong(number);
		if (id == null) {
			id = Session.getContactIdByNumber(number);
			Session.longCache.put(number, id);
		}
		
		// Contact names use the same miss-then-store pattern as the id cache above.
		String name = Session.getCachedString(number);
		if (name == null) {
			name = Session.getContactName(number, true);
			Session.contactNames.put(number, name);
		}
		holder.titleView.setText(number);
		holder.detailView.setText(name);
		// Owners and moderators get the black background and a role label appended to the name.
		// Normal members get the time icon instead.
		if (m.isOwner()) {
			holder.rootLayout.setBackgroundColor(blackColor);
			holder.detailView.setText(name + " ("+Strings.ownerLabel+")");
		} else if (m.isModerator()) {
			holder.rootLayout.setBackgroundColor(blackColor);
			holder.detailView.setText(name + " ("+Strings.moderatorLabel+")");
		} else if (m.isNormal()) {
			holder.typeIcon.setBackgroundResource(DrawableIds.time_white);

		}
		// The ban check runs after the role check, so a banned member's icon replaces the time
		// icon and their text takes the recent-child color whatever their role.
		if (m.isBanned()) {
			holder.titleView.setTextColor(recentChildBackgroundColor);
			holder.detailView.setTextColor(recentChildBackgroundColor);
			holder.typeIcon.setBackgroundResource(DrawableIds.ban_white);
		} else if (m.isOwner() || m.isModerator()) {
			holder.titleView.setTextColor(whiteColor);
			holder.detailView.setTextColor(whiteColor);
		} else {
			holder.titleView.setTextColor(blackColor);
			holder.detailView.setTextColor(blackColor);

		}
		// The avatar is looked up by the displayed name text, which for owners and moderators
		// includes the appended role label.
		Bitmap avatar = Session
				.getAvatarForNumber(String.valueOf(holder.detailView.getText()));
		holder.iconView.setImageBitmap(avatar);
		// A photo load starts when the cached id is above -1 or Session has a non-empty friendly
		// name for the number; the id is passed to ContactPhotoTask either way.
		if (id > -1l || StringUtils.isNotEmpty(Session.getFriendlyName(number))) {
			holder.iconView.setTag("R" + new Random(System.currentTimeMillis()));
			if (StringUtils.isNotEmpty(number)) {
				try {
					Long.parseLong(Session.lookupUserExt(number));
					
				} catch (Exception e) {

				}
			}
			
			new ContactPhotoTask(activity,
					holder.iconView).execute(new Long[] { id });

		}
		return rowView;
	}

	/**
	 * Returns false, which matches getGroupId and getChildId returning 0 for every position.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Child rows are not selectable, so actions happen only through their buttons.
	 */
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

}
