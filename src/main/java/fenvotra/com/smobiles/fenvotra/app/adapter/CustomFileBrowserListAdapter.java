/*
 * Shows a list of strings as rows of the file_browser_item layout, writing each string into the
 * row's txtFileTitle text view.
 */
package fenvotra.com.smobiles.fenvotra.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import fenvotra.com.smobiles.fenvotra.R;

public class CustomFileBrowserListAdapter extends ArrayAdapter<String> {

    private TextView txtFileName;

    private final Activity context;

    private ArrayList<String> itemList = new ArrayList<String>();

    public CustomFileBrowserListAdapter(Activity context,
                                        ArrayList<String> itemList) {
        super(context, R.layout.file_browser_item, itemList);

        this.itemList = itemList;
        this.context = context;

    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        if (rowView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A recycled row is reused as is; only a null rowView causes a new inflation, with no
            // parent attached.
            rowView = inflater.inflate(R.layout.file_browser_item, null);

        }
        // The text comes from itemList, the same list handed to the superclass, so position
        // matches the adapter's count.
        txtFileName = (TextView) rowView.findViewById(R.id.txtFileTitle);
        txtFileName.setText(itemList.get(position));


        return rowView;
    }




}
