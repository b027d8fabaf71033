// Local stand-in for the app's servers: the node's admin requests (groups, voicemail box, SIM link).
package com.peltadex.android.horizoncalllibrary.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The node's Admin requests (message2.MessageType.Admin). The first parameter is a code: of
 * message2.GroupRequestType for the groups (GroupAdminRequest: the group, or a new group's name, in
 * the second parameter, the members as int64s in the data), or of message2.RequestType
 * (AdminRequest: up to two more string parameters). A group's members carry the capability flags
 * of message2.CapabilityFlags; a message put to a group's id goes to each of its other members.
 */
final class Admin {

	// message2.CapabilityFlags: the admin bits, and a member's right to post
	static final int ADMIN = 1, OWNER = 2, MEMBER = 4;

	private final StandIn standIn;
	/** Groups by id. */
	final Map<Long, Group> groups = new ConcurrentHashMap<Long, Group>();

	Admin(StandIn standIn) {
		this.standIn = standIn;
	}

	static final class Group {
		final long id, owner;
		final String name;
		/** Member user ext to capability flags, in the order they joined. */
		final Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();

		Group(long id, String name, long owner) {
			this.id = id;
			this.name = name;
			this.owner = owner;
		}

		/** The permission string GroupAdminNodeRequest parses: "ext=flags,...". */
		String permissions() {
			StringBuilder text = new StringBuilder();
			for (Map.Entry<Long, Integer> member : members.entrySet()) {
				text.append(text.length() == 0 ? "" : ",").append(member.getKey()).append('=').append(member.getValue());
			}
			return text.toString();
		}
	}

	private static String param(NodeServer.Request request, int index) {
		return request.params.size() > index ? new String(request.params.get(index), StandardCharsets.UTF_8).trim() : "";
	}

	private static List<Long> members(NodeServer.Request request) {
		List<Long> members = new ArrayList<Long>();
		while (request.data.remaining() >= 8) {
			members.add(request.data.getLong());
		}
		return members;
	}

	void serve(OutputStream out, StandIn.Account account, NodeServer.Request request) throws IOException {
		String code = param(request, 0);
		List<String> lines;
		switch (code) {
			case "111": // ToggleVoicemailBoxEnabled: the record's feature bit 4 follows it
				synchronized (account) {
					account.voicemail = !account.voicemail;
				}
				StandIn.log("node: +" + account.cli + " voicemail box " + (account.voicemail ? "on" : "off"));
				lines = Arrays.asList(code, "", standIn.node.accountRecord(account));
				break;
			case "126": // RequestSimLink: the SIM's number; its code goes to it by SMS
			case "127": // ActivateSimLink: that code
				lines = simLink(account, code, param(request, 1));
				break;
			case "106": // GetGroups: "id:name,..." of the account's groups
				StringBuilder list = new StringBuilder();
				for (Group group : groups.values()) {
					synchronized (group) {
						if (group.members.containsKey(account.cli)) {
							list.append(list.length() == 0 ? "" : ",").append(group.id).append(':').append(group.name);
						}
					}
				}
				lines = Arrays.asList(code, list.toString());
				break;
			case "100": // CreateGroup: the account owns it; the others join as members. Its id has the
				// group form the app reads (DbMessageWithTtl.isHiddenNumber: 999..., not the 9991... of the service numbers)
				Group created = new Group(Long.parseLong("9990" + standIn.nextId()), param(request, 1), account.cli);
				created.members.put(account.cli, OWNER | ADMIN | MEMBER);
				for (long member : members(request)) {
					created.members.putIfAbsent(member, MEMBER);
				}
				groups.put(created.id, created);
				StandIn.log("node: +" + account.cli + " created group " + created.id + " \"" + created.name + "\": " + created.permissions());
				lines = Arrays.asList(code, String.valueOf(created.id), "", created.permissions());
				break;
			default:
				if (!code.matches("10[1-589]")) {
					NodeServer.refuse(out, NodeServer.UNKNOWN_INSTRUCTION);
					return;
				}
				lines = group(account, code, request);
		}
		if (lines == null) {
			NodeServer.refuse(out, NodeServer.NOT_FOUND);
		} else {
			NodeServer.reply(out, NodeServer.OK, "", lines);
		}
	}

	/** A request on an existing group of which the account is a member; null when refused. */
	private List<String> group(StandIn.Account account, String code, NodeServer.Request request) {
		String id = param(request, 1);
		Group group = id.matches("\\d+") ? groups.get(Long.parseLong(id)) : null;
		if (group == null) {
			return code.equals("104") ? Arrays.asList("-101") : null;
		}
		synchronized (group) {
			Integer flags = group.members.get(account.cli);
			boolean admin = flags != null && (flags & (ADMIN | OWNER)) != 0;
			switch (code) {
				case "104": // GetGroupDetails: id, name, -, permissions, owner
					return flags == null ? Arrays.asList("-101") : Arrays.asList(id, group.name, "", group.permissions(), String.valueOf(group.owner));
				case "101": // AddMember
					if (!admin) {
						return null;
					}
					for (long member : members(request)) {
						group.members.putIfAbsent(member, MEMBER);
					}
					break;
				case "102": // RemoveGroupMembers (not the owner)
					if (!admin) {
						return null;
					}
					for (long member : members(request)) {
						if (member != group.owner) {
							group.members.remove(member);
						}
					}
					break;
				case "103": // LeaveGroup: the account itself
					if (flags == null || !param(request, 2).equals(String.valueOf(account.cli))) {
						return null;
					}
					group.members.remove(account.cli);
					if (group.members.isEmpty()) {
						groups.remove(group.id);
					}
					break;
				case "105": // DeleteGroup: the owner only
					if (group.owner != account.cli) {
						return null;
					}
					groups.remove(group.id);
					StandIn.log("node: +" + account.cli + " deleted group " + id);
					return Arrays.asList(code, id);
				default: // 108 AddPermissions, 109 RemovePermissions: "ext=flags,..." of members
					if (!admin) {
						return null;
					}
					for (String pair : param(request, 2).split(",")) {
						String[] parts = pair.split("=");
						if (parts.length == 2 && parts[0].trim().matches("\\d+") && parts[1].trim().matches("\\d+")) {
							long member = Long.parseLong(parts[0].trim());
							int change = Integer.parseInt(parts[1].trim());
							group.members.computeIfPresent(member, (m, old) -> code.equals("108") ? old | change : old & ~change);
						}
					}
			}
			StandIn.log("node: group " + id + " after " + code + " by +" + account.cli + ": " + group.permissions());
			return Arrays.asList(code, id, "", group.permissions());
		}
	}

	/**
	 * RequestSimLink keeps the SIM's number and "sends" it a code (a log line, as provisioning's
	 * SMS); ActivateSimLink with that code links it: the node then takes the SIM's number for the
	 * account. The answer carries the account record, whose field 54 is the link's state.
	 */
	private List<String> simLink(StandIn.Account account, String code, String value) {
		synchronized (account) {
			if (code.equals("126")) {
				String number = value.replaceAll("[^0-9]", "").replaceFirst("^00", "");
				if (number.isEmpty() || account.simLink == 2) {
					return null;
				}
				account.simNumber = Long.parseLong(number);
				account.simCode = String.valueOf(standIn.randomDigits(6));
				account.simLink = 1;
				StandIn.log("SMS to +" + number + ": your SIM link code is " + account.simCode);
			} else {
				if (account.simLink != 1 || !value.equals(account.simCode)
						|| standIn.accounts.putIfAbsent(account.simNumber, account) != null) {
					return null;
				}
				account.simLink = 2;
				account.simCode = null;
				StandIn.log("node: +" + account.simNumber + " linked to +" + account.cli);
			}
		}
		return Arrays.asList(code, "", standIn.node.accountRecord(account));
	}
}
