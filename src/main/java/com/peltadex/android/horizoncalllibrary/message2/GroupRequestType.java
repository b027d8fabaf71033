/*
 * Maps each group admin request to two string codes, a request code and a value code. It also
 * carries static helpers for the per-member permission string "userExt=flags,...". Value codes are
 * looked up through a map filled once in the static block. toPermissionString and parsePermissions
 * convert between that string and a map, and findAffectedMember compares an old and a new
 * permission map to name the one member a change concerns.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Used so it can be easily determined what type of group admin information is being requested.
 */
public enum GroupRequestType {
    /**
     * Used when a user wants to create a new group
     **/
    CreateGroup("100", "0"),
    /**
     * Used when a user wants to add a member to a group
     **/
    AddMember("101", "1"),
    /**
     * Used when a user wants join a group
     **/
    JoinGroup("-1", "2"),
    /**
     * Used when a user wants to remove a member from a group
     **/
    RemoveGroupMembers("102", "4"),
    /**
     * Used when a user wants to leave a group
     **/
    LeaveGroup("103", "3"),
    /**
     * Used when a user wants details for group
     **/
    GetGroupDetails("104", "-1"),
    /**
     * Used when a user wants delete a group
     **/
    DeleteGroup("105", "8"),
    /**
     * Used when a user wants to generate a list of groups
     **/
    GetGroups("106", "-1"),
    /**
     * Used when a user wants set a permission for a member
     **/
    SetPermissions("107", "6"),
    /**
     * Used when a user wants add a permission for a member
     **/
    AddPermissions("108", "5"),
    /**
     * Used when a user wants remove a permission for a member
     **/
    RemovePermissions("109", "7"),
    /**
     * Used for unknown AdminCode
     */
    Unknown("", "");

    private static final String logTag = GroupRequestType.class.getName();
    /**
     * Keyed by request code and filled in the static block.
     */
    private static final Map<String, GroupRequestType> codeMap = new HashMap<String, GroupRequestType>();
    /**
     * Keyed by value code. GetGroupDetails and GetGroups share "-1", and the later put wins, so
     * "-1" maps to GetGroups.
     */
    private static final Map<String, GroupRequestType> valueMap = new HashMap<String, GroupRequestType>();
    private final String code;
    private final String value;

    GroupRequestType(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Looks the argument up among value codes, not request codes. "4" gives RemoveGroupMembers,
     * "-1" gives GetGroups and "" gives Unknown; an unlisted code such as "9", or null, also gives
     * Unknown.
     */
    public static GroupRequestType fromValue(String code) {

        GroupRequestType result = valueMap.get(code);
        if (result == null) {
            result = Unknown;
        }

        return result;
    }

    static {
        // The map initialisers above have already run, and this block fills both maps from every
        // constant, Unknown included.
        for (GroupRequestType code : GroupRequestType.values()) {
            codeMap.put(code.getCode(), code);
        }
        for (GroupRequestType code : GroupRequestType.values()) {
            valueMap.put(code.getValue(), code);
        }
    }

    /**
     * Writes each entry as userExt=flags joined by commas, in the order the map's key set yields:
     * {42=1, 7=3} can give "42=1,7=3". An empty map gives "".
     */
    public static String toPermissionString(Map<Long, Integer> currentPermissions) {
        StringBuilder permissionString = new StringBuilder();
        for (long userExt : currentPermissions.keySet()) {
            permissionString.append(userExt).append("=").append(currentPermissions.get(userExt)).append(",");
        }
        // Drops the trailing comma. The guard is needed because an empty map appended nothing.
        if (permissionString.length() > 0) {
            permissionString.deleteCharAt(permissionString.length() - 1);
        }
        return permissionString.toString();
    }

    /**
     * Returns the user ext of the first member that differs between a pair of group permission maps.
     * If one map is null or empty, a member of the other one is returned, preferring the own user ext
     * when it is in the new permissions. Returns "" if both are null or empty or nothing differs.
     *
     * @return affected userExt from difference between maps
     */
    public static String findAffectedMember(Map<Long, Integer> currentPermissions, Map<Long, Integer> newPermissions) {
        // Stays "" until one of the cases below finds a member.
        String affectedUserExt = "";

        // When both maps are null or empty there is nothing to compare, and "" is returned.
        if ((currentPermissions != null && currentPermissions.size() != 0) || (newPermissions != null && newPermissions.size() != 0)) {

            // Only the new map has entries, and the loop body runs once. Your own user ext wins if
            // the new map holds it; otherwise the first key is used. For example, current empty,
            // new {5=1, 9=1} and own ext 9 give "9".
            if ((currentPermissions == null || (currentPermissions.size() == 0))
                    && (newPermissions != null)) {
                for (Long userExt : newPermissions.keySet()) {
                    long selfExt = UserSettingsStore.getLong(SettingKey.UserExt);
                    if (newPermissions.containsKey(selfExt)) {
                        affectedUserExt = String.valueOf(selfExt);
                        Session.logError(logTag, "Affected member is: " + selfExt + ", currentPermissions null/0");
                    } else {
                        affectedUserExt = userExt.toString();
                        Session.logError(logTag, "Affected member is: " + userExt.toString() + ", currentPermissions null/0");
                    }
                    break;
                }
            } else if ((newPermissions == null || (newPermissions.size() == 0))
                    && (currentPermissions != null)) {
                // Only the current map has entries, and its first key in iteration order is taken.
                for (Long userExt : currentPermissions.keySet()) {
                    affectedUserExt = userExt.toString();
                    Session.logError(logTag, "Affected member is: " + userExt.toString() + ", newPermissions null/0");
                    break;
                }
            } else {
                // member removed
                if (currentPermissions != null) {
                    // Both maps have entries. Removals are checked first, then additions, then
                    // value changes, each only while nothing has been found. A removal is a key in
                    // current but not in new: current {5=1, 9=1} and new {5=1} give "9".
                    outer:
                    for (Long userExt : currentPermissions.keySet()) {

                        if (newPermissions != null) {

                            if (!newPermissions.containsKey(userExt)) {
                                affectedUserExt = userExt.toString();
                                Session.logError(logTag, "Affected member is: " + userExt.toString() + ", newPermissions did not have this member,  current did");
                                break outer;
                            }
                        }
                    }
                }

                // Next, an addition: a key in new but not in current.
                if (affectedUserExt.isEmpty()) {
                    // member added
                    if (newPermissions != null) {
                        outer:
                        for (Long userExt : newPermissions.keySet()) {

                            if (currentPermissions != null) {

                                if (!currentPermissions.containsKey(userExt)) {
                                    affectedUserExt = userExt.toString();
                                    Session.logError(logTag, "Affected member is: " + userExt.toString() + ", currentPermissions did not have this member,  new did");
                                    break outer;
                                }
                            }
                        }
                    }
                }

                // Reached only when the two key sets match. It looks for a member whose flags
                // changed, so {5=1} becoming {5=3} gives "5". Identical maps leave "".
                if (affectedUserExt.isEmpty()) {
                    // same members
                    if (currentPermissions != null) {
                        outer:
                        for (Long userExt : currentPermissions.keySet()) {

                            if (newPermissions != null) {
                                int permissionNew = newPermissions.get(userExt);
                                int permissionCurrent = currentPermissions.get(userExt);

                                // permission value change
                                if (permissionNew != permissionCurrent) {
                                    affectedUserExt = userExt.toString();
                                    Session.logError(logTag, "Affected member is: " + userExt.toString() + ", permission value changed");
                                    break outer;
                                }
                            }
                        }

                    }
                }
            }
        }
        return affectedUserExt;
    }


    /**
     * Parses a string representation of the permissions list to a map.
     *
     * @return the permissions map
     */

    @SuppressLint("UseSparseArrays")
    public static Map<Long, Integer> parsePermissions(String permissionString) {
        Map<Long, Integer> permissions = new HashMap<Long, Integer>();

        // Splits on commas, then each pair on "=", so "42=1,7=3" gives {42=1, 7=3} and a later
        // duplicate key replaces an earlier one. An empty string yields one part with no "=", so
        // the map comes back empty. The argument must not be null, since split is called on it.
        String[] groupPermissionPairs = permissionString.split(",");

        for (String groupPermissionPair : groupPermissionPairs) {
            String[] groupPermissionParts = groupPermissionPair.split("=");

            // Skip entries without a value
            if (groupPermissionParts.length > 1) {
                // A non-numeric key or value throws NumberFormatException from valueOf. Anything
                // after a second "=" is ignored.
                permissions.put(Long.valueOf(groupPermissionParts[0]), Integer.valueOf(groupPermissionParts[1]));
            }
        }
        return permissions;
    }

    /**
     * The string representation of the request type.
     */
    public String getCode() {
        return code;
    }

    /**
     * The value code that fromValue looks up, e.g. "1" for AddMember.
     */
    public String getValue() {
        return value;
    }
}
