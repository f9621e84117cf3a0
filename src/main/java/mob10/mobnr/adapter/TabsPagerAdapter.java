/*
 * Supplies the three Ocorrencia tab pages to a view pager. The pager asks getCount for the page
 * total and getItem for each position, so the two must stay in step.
 */
package mob10.mobnr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mob10.mobnr.FragmentOcorrenciaDetalhes;
import mob10.mobnr.FragmentOcorrenciaNormas;
import mob10.mobnr.FragmentOcorrenciaPrincipal;

/**
 * Páginas da Ocorrencia, na mesma ordem das abas: Principal, Normas, Detalhes.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int index) {
		switch (index) {
			case 0:
				return new FragmentOcorrenciaPrincipal();
			case 1:
				return new FragmentOcorrenciaNormas();
			case 2:
				return new FragmentOcorrenciaDetalhes();
		}
		
		// Any index outside 0 to 2 falls through to null; the pager only asks for positions below
		// getCount, so this is not reached while both list three pages.
		return null;
	}
	
	@Override
	public int getCount() {
		return 3;
	}
}
