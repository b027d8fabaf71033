/*
 * Lazily builds one shared table of tab positions from the tab_order string resource, read through
 * MainActivity.instance. Each comma-separated KEY:position entry sets the matching tab, and a tab
 * that is not listed keeps -1. Positions are fixed once built, except the settings one, which
 * setSettingsTab can change.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public class TabOrder {
    private final int recentsTab;
    private final int contactsTab;
    private final int conversationsTab;
    private final int browserTab;

    private int settingsTab;

    /**
     * Stays null until getInstance finds both MainActivity.instance and the resource string.
     */
    private static TabOrder instance;

    private TabOrder(int recentsTab, int contactsTab, int conversationsTab, int browserTab, int settingsTab){
        this.recentsTab = recentsTab;
        this.contactsTab = contactsTab;
        this.conversationsTab = conversationsTab;
        this.browserTab = browserTab;
        this.settingsTab = settingsTab;
    }

    public static TabOrder getInstance(){
        // Once built, the instance is returned on every later call and the resource is not read
        // again.
        if(instance == null){
            String tabOrderString = null;
            if(MainActivity.instance != null){
            	tabOrderString = MainActivity.instance.getResources().getString(
						StringResourceIds.tab_order);
            }

            // With no activity yet, nothing is cached and null is returned, so a later call can
            // try again.
            if(tabOrderString != null){
                // entries have the form "KEY:position", separated by commas
                String[] tabKeyValues = tabOrderString.split(",");

                int recentsPosition = -1;
                int contactsPosition = -1;
                int conversationPosition = -1;
                int browserPosition = -1;
                int settingsPosition = -1;

                for(int i = 0; i < tabKeyValues.length; i++){
                    // Example: "RECENTS:0,CONTACTS:2" sets recents to 0 and contacts to 2 and
                    // leaves the other three at -1. Unknown keys are ignored, and a repeated key
                    // keeps its last value. An entry without a colon, or with a non-numeric value,
                    // throws.
                    String key = tabKeyValues[i].split(":")[0];
                    int value = Integer.parseInt(tabKeyValues[i].split(":")[1]);

                    if(key.equals("RECENTS")){
                        recentsPosition = value;
                    }
                    else if(key.equals("CONTACTS")){
                        contactsPosition = value;
                    }
                    else if(key.equals("CONVERSATIONS")){
                        conversationPosition = value;
                    }
                    else if(key.equals("BROWSER")){
                        browserPosition = value;
                    }
                    else if(key.equals("SETTINGS")){
                        settingsPosition = value;
                    }
                }
                instance = new TabOrder(recentsPosition, contactsPosition, conversationPosition, browserPosition, settingsPosition);
            }
        }
        return instance;
    }

    /**
     * The only setter; the change is seen by every caller of the shared instance.
     */
    public void setSettingsTab(int settingsTab){
        this.settingsTab = settingsTab;
    }

    /**
     * @return the recentsTab
     */
    public int getRecentsTab() {
        return recentsTab;
    }

    /**
     * @return the contactsTab
     */
    public int getContactsTab() {
        return contactsTab;
    }

    /**
     * @return the conversationsTab
     */
    public int getConversationsTab() {
        return conversationsTab;
    }

    /**
     * @return the browserTab
     */
    public int getBrowserTab() {
        return browserTab;
    }

    /**
     * @return the settingsTab
     */
    public int getSettingsTab() {
        return settingsTab;
    }
}
