/*
 * Binds rows only through SimpleAdapter's key-to-view mapping, with no extra styling.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class RelatoriosSimpleAdapter extends SimpleAdapter {
    public RelatoriosSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /**
     * A bare super call leaves each row exactly as SimpleAdapter builds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        return view;
    }

}
