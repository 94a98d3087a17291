package fenvotra.com.smobiles.fenvotra.app.util;

import java.util.ArrayList;

import fenvotra.com.smobiles.fenvotra.app.model.Record;

/**
 * Holds the record list that the record, list and player code share. It starts empty and each
 * loadData replaces it.
 */
public class Singleton {

    private static Singleton instance;
    private ArrayList<Record> recordArrayList = new ArrayList<Record>();

    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public ArrayList<Record> getRecordArrayList() {
        return recordArrayList;
    }

    public void setRecordArrayList(ArrayList<Record> recordArrayList) {
        this.recordArrayList = recordArrayList;
    }
}
