/*
 * Robolectric UI tests of the main screen at launch. Each test starts the app, then checks three
 * things: the drawer list, the fragment placed in the content frame and the ad banner. The second
 * test changes shared state (the user repository and the current plan constant) and recreates the
 * activity, so it must fetch the new activity before asserting.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.HashMap;

import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.util.Constantes;

public class MainActivityTest extends TesteBase {

	@Test
	public void iniciaComGavetaENormasFavoritas() {
		iniciarApp();

		ListView gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		ListAdapter itens = gaveta.getAdapter();
		// The drawer holds exactly five entries in the order listed below. Each row view is built
		// from the adapter with no recycled view.
		assertEquals(5, itens.getCount());
		String[] esperados = {"Normas", "Não Conformidades", "Locais", "Agenda", "Configurações"};
		for (int i = 0; i < esperados.length; i++) {
			TextView nome = (TextView) itens.getView(i, null, gaveta).findViewById(R.id.textViewName);
			assertEquals(esperados[i], nome.getText().toString());
		}

		Fragment atual = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(atual instanceof Normas);
		ListView normas = (ListView) atual.getView().findViewById(R.id.lvNormas_normas);
		assertEquals(2, normas.getAdapter().getCount());
		// List rows are HashMaps keyed "numero". The favorites shown on first launch are 06 and
		// then 35.
		assertEquals("06", ((HashMap<?, ?>) normas.getAdapter().getItem(0)).get("numero"));
		assertEquals("35", ((HashMap<?, ?>) normas.getAdapter().getItem(1)).get("numero"));
		assertEquals("Normas", activity.getActionBar().getTitle().toString());
	}

	@Test
	public void anunciosSoNoPlanoGratuito() {
		iniciarApp();
		AdView banner = (AdView) activity.findViewById(R.id.adView_normas);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Anúncio", banner.getText().toString());

		// A company account (plan 3) hides the banners.
		RepositorioUsuario.instance().inserirUsuario("construtora", "joao", "123");
		activity.recreate();
		ocioso();
		// recreate replaces the activity, so the old reference would still point at the destroyed
		// instance.
		activity = controller.get();
		assertEquals(Constantes.PLANO_EMPRESARIAL, Constantes.PLANO_ATUAL);
		assertEquals(View.GONE, activity.findViewById(R.id.adView_normas).getVisibility());
	}
}
