/*
 * Keeps version strings in the Version table through ReactiveAndroid; getVersion reads back the
 * row that sorts highest by its Version column.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = Version.TABLE_NAME, database = GrtcDatabase.class)
public class Version extends Model implements Serializable {
    public static final String TABLE_NAME = "Version";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_VERSION_ID = "Version";

    @PrimaryKey(name = "Id")
    private long id;
    @Column(name = "Version")
    private String versionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVersionId () {
        return versionId;
    }

    public void setVersionId (String versionId) {
        this.versionId = versionId;
    }

    /**
     * Returns a list rather than a single object. Sorting by Version descending and then applying
     * limit(1) leaves at most one row, the one whose stored version sorts highest.
     */
    public static List<Version> getVersion () {
        return Select.from(Version.class).orderBy(Version.COLUMN_VERSION_ID + " desc").limit(1).fetch();
    }
}
