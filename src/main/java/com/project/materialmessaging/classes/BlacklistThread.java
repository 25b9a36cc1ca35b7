/*
 * Sugar ORM record holding a name and a telephones string; the empty constructor lets the ORM
 * build instances.
 */
package com.project.materialmessaging.classes;

import com.orm.SugarRecord;

public class BlacklistThread extends SugarRecord {

    public String mName;
    public String mTelephones;

    public BlacklistThread() {}

    public BlacklistThread(String name, String telephones) {
        mName = name;
        mTelephones = telephones;
    }

}
