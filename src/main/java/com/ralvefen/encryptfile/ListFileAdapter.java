/*
 * Feeds a ListView from a list of file maps built by ListFile.item, inflating one row layout per
 * entry and reusing recycled rows. Each row shows an icon chosen from the type and extension
 * fields, the name, and a formatted size for files only.
 */
package com.ralvefen.encryptfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

public class ListFileAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied. Every map must carry type, extension, name and size, with
     * size as a Long.
     */
    private LinkedList<HashMap<String, Object>> data;

    public ListFileAdapter(Context context, LinkedList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given. Every field below is set each time, so
            // a reused row shows no stale data.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        HashMap<String, Object> item = data.get(position);
        boolean directory = item.get("type").equals("directory");
        ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
        if (directory) {
            imgIcon.setImageResource(R.drawable.folder);
        } else if (item.get("extension").equals("cryx")) {
            imgIcon.setImageResource(R.drawable.cryx);
        } else {
            imgIcon.setImageResource(R.drawable.file);
        }
        ((TextView) convertView.findViewById(R.id.txtName)).setText(item.get("name").toString());
        ((TextView) convertView.findViewById(R.id.txtSize)).setText(directory ? "" : ListFile.convertBytes((Long) item.get("size")));
        return convertView;
    }
}
