package mob10.mobnr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tela de configurações, aberta pela posição 4 do menu lateral. Por enquanto só mostra o layout.
 */
public class Configuracoes extends MobNRFragment {
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.configuracoes, container, false);
		
		return rootView;
	}
}
