/*
 * Builds rows with SimpleAdapter's own binding of each from key to the view id at the same index
 * in to, and returns each bound row without further changes.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class NormasOcorrenciaSimpleAdapter extends SimpleAdapter {

	public NormasOcorrenciaSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha =  super.getView(position, convertView, parent);
		
		return(linha);
	}
	
	public void selecionarMateria(View v){
	}
}
