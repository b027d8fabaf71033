/*
 * Mutable data holder for one contact: a long id, a name, a user extension and a SIM number. The
 * empty constructor leaves the numbers at zero and the name null, ready for reflective filling
 * such as Gson's. The full constructor assigns each field through its setter.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

public class Contact {
    private long id;
    private String name;

    private long userExt;
    private long simNumber;
    
    public Contact() {
        
    }
    
    public Contact(long id, String name, long userExt, long simNumber) {
        setId(id);
        setName(name);
        setUserExt(userExt);
        setSimNumber(simNumber);
    }
    
    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public long getSimNumber() {
        return simNumber;
    }
    public long getUserExt() {
        return userExt;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSimNumber(long simNumber) {
        this.simNumber = simNumber;
    }
    public void setUserExt(long userExt) {
        this.userExt = userExt;
    }
}
