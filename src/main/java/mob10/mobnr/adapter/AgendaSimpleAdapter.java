package mob10.mobnr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mob10.mobnr.R;

/**
 * Utilização deste simple adapter que faz a cor da ocorrencia variar de acordo com seu Status
 *
 */
public class AgendaSimpleAdapter extends SimpleAdapter {

	public AgendaSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
	
	/**
	 * The hidden color text, such as "#FF0000", is painted as the status rectangle's background.
	 * When the text is empty, the rectangle is cleared, so a recycled row shows no other row's
	 * color. A value that Color.parseColor cannot read throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha =  super.getView(position, convertView, parent);
		
		TextView tvCor = (TextView) linha.findViewById(R.id.tvCorStatus_linhaagenda);
		TextView tvRetangulo = (TextView) linha.findViewById(R.id.tvRetanguloStatus_linhaagenda);
		
		if(tvCor != null && tvCor.getText() != null && tvCor.getText().toString() != null && !"".equals(tvCor.getText().toString())){
			tvRetangulo.setBackgroundColor(Color.parseColor(tvCor.getText().toString()));
		} else {
			tvRetangulo.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return(linha);
	}
}
