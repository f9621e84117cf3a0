package mob10.mobnr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.util.Constantes;

/**
 * Base of the app's tests: resets the static state that the app keeps between runs in one sandbox
 * and starts MainActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void reiniciarEstado() throws Exception {
		fecharBancos();
		Constantes.PLANO_ATUAL = Constantes.PLANO_GRATUITO;
		Constantes.DB_NR = null;
		Constantes.ID_OCORRENCIA = 0;
		Constantes.ID_AGENDA = 0;
		Constantes.FILTRO_AGENDA = -1;
		Constantes.FILTRO_OCORRENCIAS = 0;
		Constantes.NOME_RELATORIO = null;
		Constantes.NORMA_INSERIR_OCORRENCIA = null;
		Constantes.listNormasDesatualizadas = null;
		Constantes.avisarNormasDesatualizadas = false;
	}

	@After
	public void encerrar() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		fecharBancos();
	}

	@SuppressWarnings("unchecked")
	private static void fecharBancos() throws Exception {
		Field f = Repositorio.class.getDeclaredField("dataBases");
		f.setAccessible(true);
		Map<String, ?> bancos = (Map<String, ?>) f.get(null);
		for (String nome : bancos.keySet().toArray(new String[0]))
			Repositorio.fecharBD(nome);
	}

	protected MainActivity iniciarApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ocioso();
		return activity;
	}

	/** Taps an entry of the navigation drawer, as the user does. */
	protected void clicarGaveta(int posicao) {
		ListView gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		gaveta.performItemClick(gaveta.getAdapter().getView(posicao, null, gaveta), posicao, posicao);
		ocioso();
	}

	/** The section shown in content_frame. */
	protected Fragment secaoAtual() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the work posted to the main looper, as the device would between frames. */
	protected static void ocioso() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
