/*
 * Stores the available languages in the Languages table through ReactiveAndroid, with an integer
 * Selected flag marking the chosen one. selected writes that flag straight to the table, and
 * getSelectedLanguage reads back the row whose flag is 1, so it reflects the latest selected(true)
 * call.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;
import com.reactiveandroid.query.Update;

import java.io.Serializable;
import java.util.List;

@Table(name = Language.TABLE_NAME, database = GrtcDatabase.class)
public class Language extends Model implements Serializable {
    public static final String TABLE_NAME = "Languages";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_CODE = "Code";
    public static final String COLUMN_SELECTED = "Selected";

    @PrimaryKey(name = "Id")
    private long id;
    @Column(name = "Name")
    private String name;
    @Column(name = "Code")
    private String code;
    @Column(name = "Selected")
    private int selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Writes only to the table and leaves this object's selected field unchanged. Choosing sets
     * this row to 1 and then every other row to 0, so afterwards only this id holds 1. Deselecting
     * clears just this row, which can leave no language selected.
     */
    public void selected(boolean selected) {
        if (selected) {
            Update.table(Language.class).set(COLUMN_SELECTED + " = ?", 1).where(COLUMN_ID + " = ?", id).execute();
            Update.table(Language.class).set(COLUMN_SELECTED + " = ?", 0).where(COLUMN_ID + " != ?", id).execute();
        } else {
            Update.table(Language.class).set(COLUMN_SELECTED + " = ?", 0).where(COLUMN_ID + " = ?", id).execute();
        }
    }

    public static List<Language> getLanguages() {
        return Select.from(Language.class)
                .fetch();
    }

    /**
     * The flag value 1 is written into the SQL text rather than bound as a parameter, and
     * fetchSingle yields a single row.
     */
    public static Language getSelectedLanguage() {
        return Select.from(Language.class)
                .where(Language.COLUMN_SELECTED + " = 1")
                .fetchSingle();
    }
}
