package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

	/** Returns the answer to the last permission request the way the system does, through the activity's results. */
	protected void responderPermissao(String permissao, int resposta) {
		ocioso();
		ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
		assertEquals(permissao, pedido.requestedPermissions[0]);
		if (resposta == PackageManager.PERMISSION_GRANTED)
			shadowOf(activity.getApplication()).grantPermissions(permissao);
		Intent respostas = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, pedido.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {resposta});
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
				ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, pedido.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, respostas),
				ClassParameter.from(String.class, "teste"));
		ocioso();
	}

	/** Runs the work posted to the main looper, as the device would between frames. */
	protected static void ocioso() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
