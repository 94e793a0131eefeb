/*
 * Creates the local value.db at version 1 with two tables: insvalue for the latest readings with
 * their alarm flags, and insdevname mapping an id to instrument and device names.
 */
package com.drabemex.azydc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context){
        super(context,"value.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table insvalue (id int not null,insvar varchar(50),value varchar(50),alarm varchar(10))");
        db.execSQL("create table insdevname (id int not null,insname varchar(50),devname varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
