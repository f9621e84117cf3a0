/*
 * Drives the app's data and norm sync end to end under Robolectric, against a ServidorMobNR
 * started fresh for each test on a local port. The JVM HTTP proxy properties point the app's
 * requests at that server. Each test starts MainActivity, saves the company account through the
 * settings dialog, and opens a sync section from the drawer. Because the test host has no real
 * service binding, it binds or starts the service itself, then polls the main looper until the
 * screen shows success or error. Afterwards it checks both the server's recorded state and the
 * local database.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioAgenda;
import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.service.SincronizarDadosService;
import mob10.mobnr.service.SincronizarNormasService;
import mob10.mobnr.service.VerificarNormasService;
import mob10.mobnr.servidor.ServidorMobNR;
import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.util.Constantes;

/**
 * Company sync (Sincronizar section) and norm updates (VerificarNormasService, SincronizacaoNormas)
 * against the stand-in server of stubs/server, reached through http.proxyHost/http.proxyPort.
 */
public class SincronizacaoTest extends TesteBase {

	@Rule
	public TemporaryFolder pastaNormas = new TemporaryFolder();

	/**
	 * Replaced for every test, so received occurrences, agenda items and sync counters start
	 * empty.
	 */
	private ServidorMobNR servidor;

	@Before
	public void iniciarServidor() throws Exception {
		// Port 0 is passed, and the port actually in use is read back through porta() on the next
		// lines.
		servidor = new ServidorMobNR(0, new File("stubs/server/contas.json"), pastaNormas.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + servidor.porta());
	}

	@After
	public void pararServidor() {
		servidor.parar();
		// Cleared so a later test class in the same JVM does not send requests to the stopped
		// server's port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void sincronizaContaDaEmpresaEEnviaOcorrencias() throws Exception {
		iniciarApp();
		// The long row id is cast to int, the type the occurrence's location column is set with.
		int local = (int) RepositorioLocal.instance().inserirLocal("Depósito", "Rua A, 1", "Centro", "Campinas", "SP", 12);
		String iu1 = novaOcorrencia(local, "Guarda-corpo solto no 3º andar", true);
		String iu2 = novaOcorrencia(local, "Escada sem corrimão", false);
		RepositorioAgenda.instance().inserirAgendaItem("Rever extintores", new GregorianCalendar(2030, 5, 1, 8, 0), 1);
		// These credentials are accepted by the server's account file; the test at 132 uses a
		// password it rejects.
		salvarConta("construtora", "joao", "segredo123");

		View tela = sincronizar();

		assertVisivel(tela, R.id.ivOpcaoSucesso_sincronizacao);
		assertEquals("Não conformidades enviadas com sucesso", texto(tela, R.id.tvTextoDescricao_sincronizacao));
		// the answer to the phone-state request reaches the screen, which fills in the device
		responderPermissao(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
		// The request object is private to the fragment, so it is read through reflection to see
		// the device id filled in after the permission answer.
		SincRequest pedido = ReflectionHelpers.getField(fragmentoAtual(Sincronizacao.class), "sr");
		assertFalse(pedido.getIuDevice().isEmpty());
		Map<String, ServidorMobNR.OcorrenciaRecebida> recebidas = servidor.ocorrenciasRecebidas();
		// sent newest first; both may carry the same second, so only the set is fixed
		assertEquals(new HashSet<>(Arrays.asList(iu1, iu2)), recebidas.keySet());
		assertEquals("Guarda-corpo solto no 3º andar", recebidas.get(iu1).descricao);
		assertEquals(1, recebidas.get(iu1).fotos.size());
		assertEquals(Arrays.asList("35.1.1"), recebidas.get(iu1).itensNorma);
		assertEquals(0, recebidas.get(iu2).fotos.size());
		// A successful upload deletes the sent occurrences, and their photos and norm items, from
		// the local tables.
		assertEquals(0, contar("SELECT COUNT(*) FROM Ocorrencia") + contar("SELECT COUNT(*) FROM OcorrenciaFoto")
				+ contar("SELECT COUNT(*) FROM OcorrenciaNorma"));
		boolean agendaRecebida = false;
		for (ServidorMobNR.ItemAgenda item : servidor.agenda("construtora", "joao"))
			agendaRecebida |= "Rever extintores".equals(item.descricao);
		assertTrue(agendaRecebida);

		Cursor usuario = RepositorioUsuario.instance().consultarUsuario();
		assertTrue(usuario.moveToFirst());
		// Columns 3 to 5 of the user row are filled from the server's account data during the
		// sync.
		assertEquals("Construtora Horizonte Ltda", usuario.getString(3));
		assertEquals("João Pereira", usuario.getString(4));
		assertNotNull(usuario.getString(5));
		usuario.close();

		// Drawer position 2 lists locations, which now hold only the server's list; the local
		// location is not among them. Position 3 is the agenda: the server's items come first,
		// then the one created here.
		assertEquals(Arrays.asList("Obra Residencial Ipê", "Galpão Central"), colunaDaLista(2, R.id.lvLocais_locais, "titulo"));
		assertEquals(Arrays.asList("Inspeção dos andaimes da torre B", "Treinamento de trabalho em altura", "Rever extintores"),
				colunaDaLista(3, R.id.lvAgenda_agenda, "descricao"));
		// Every agenda row, including the local one just sent, is marked as synced.
		assertEquals(0, contar("SELECT COUNT(*) FROM Agenda WHERE sincronizado IS NULL OR sincronizado <> 1"));
	}

	@Test
	public void senhaErradaTerminaEmErroComAMensagemDoServidor() throws Exception {
		iniciarApp();
		novaOcorrencia(0, "Andaime sem rodapé", false);
		salvarConta("construtora", "joao", "senhaerrada");

		View tela = sincronizar();

		assertVisivel(tela, R.id.ivOpcaoErro_sincronizacao);
		assertEquals("Usuário, empresa ou senha não conferem", texto(tela, R.id.tvTextoDescricao_sincronizacao));
		// The occurrence stays at status 1, unsent and unlocked, and the server's counter shows
		// the rejection came before any sync began.
		assertEquals(1, contar("SELECT COUNT(*) FROM Ocorrencia WHERE status = 1"));
		assertEquals(0, servidor.sincronizacoesIniciadas());
	}

	/** An answer given in Agenda's long-press menu goes up with the next sync and stays. */
	@Test
	public void respostaDaAgendaSobeNaSincronizacaoSeguinte() throws Exception {
		iniciarApp();
		salvarConta("construtora", "joao", "segredo123");
		sincronizar();
		// The first sync switches the app's global plan to the company plan, which the agenda's
		// long-press menu relies on.
		assertEquals(Constantes.PLANO_EMPRESARIAL, Constantes.PLANO_ATUAL);
		clicarGaveta(3);
		ListView lista = (ListView) activity.findViewById(R.id.lvAgenda_agenda);
		assertEquals("Inspeção dos andaimes da torre B", ((Map<?, ?>) lista.getAdapter().getItem(0)).get("descricao"));
		lista.getChildAt(0).performLongClick();
		ocioso();
		// Picks the third option of the long-press menu; the server later shows status 2 for that
		// item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ocioso();

		sincronizar();

		assertEquals(901, servidor.agenda("construtora", "joao").get(0).id);
		assertEquals(2, servidor.agenda("construtora", "joao").get(0).status);
		assertEquals(2, contar("SELECT status FROM Agenda WHERE _id = 901"));
		// The answered item drops out of the list while its row stays in the database with status
		// 2.
		assertEquals(Arrays.asList("Treinamento de trabalho em altura"), colunaDaLista(3, R.id.lvAgenda_agenda, "descricao"));
	}

	/** The occurrence being sent is locked (status 5) while it goes, and unlocked if the send fails. */
	@Test
	public void falhaNoEnvioDaOcorrenciaDestravaAOcorrencia() throws Exception {
		iniciarApp();
		novaOcorrencia(0, "Cinto sem talabarte", false);
		salvarConta("construtora", "joao", "segredo123");

		View tela = abrirSincronizacao();
		// The server goes down once it has answered the data, before the occurrence is sent.
		esperar(() -> servidor.sincronizacoesIniciadas() == 1, false);
		servidor.parar();
		esperarFim(tela);

		assertVisivel(tela, R.id.ivOpcaoErro_sincronizacao);
		// Back at status 1 after the failed send, and the server received nothing.
		assertEquals(1, contar("SELECT COUNT(*) FROM Ocorrencia WHERE status = 1"));
		assertTrue(servidor.ocorrenciasRecebidas().isEmpty());
	}

	@Test
	public void atualizaNormaDesatualizadaEDepoisNadaHaParaAtualizar() throws Exception {
		File banco = pastaNormas.newFile("NR_35.db3");
		// Starts from the app's packaged NR-35 database, so only the edited item differs.
		Files.copy(new File("target/assets/NR_35.db3").toPath(), banco.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + banco, new Properties())) {
			// The text is stored with HTML tags; the norm item list later shows it without them
			// (checked at 243).
			c.createStatement().executeUpdate("UPDATE ItemNorma SET Texto = '<p>35.1 Objetivo, campo de aplicação e definições.</p>' WHERE Numero = '35.1'");
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pastaNormas.getRoot(), "NR_35.zip")))) {
			zip.putNextEntry(new ZipEntry("NR_35.db3"));
			Files.copy(banco.toPath(), zip);
			// an image inside a folder, with no entry of its own for the folder
			zip.putNextEntry(new ZipEntry("figuras/nr35_fig1.png"));
			zip.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		// Each line reads number-=-version-=-details-=-url; version 11 is above the installed 10
		// shown at 221, so NR-35 counts as outdated.
		Files.write(new File(pastaNormas.getRoot(), "normas.conf").toPath(), ("# numero-=-versao-=-detalhes-=-url\n"
				+ "35-=-11-=-Item 35.1 revisto-=-http://updates.example/Atualizacao_NR/NR_35.zip\n").getBytes(StandardCharsets.UTF_8));

		iniciarApp();
		// Delivers the check service the app started at launch, which sets
		// avisarNormasDesatualizadas when it finds outdated norms.
		iniciarServicoIniciado();
		esperar(() -> Constantes.avisarNormasDesatualizadas, true);
		clicarGaveta(0);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Existem atualizações na base de normas. Deseja fazer o download agora?",
				shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();

		// built again (as on rotation), the row reads the same
		controller.recreate();
		activity = controller.get();
		ocioso();
		View tela = fragmentoAtual(SincronizacaoNormas.class).getView();
		ListView desatualizadas = (ListView) tela.findViewById(R.id.lvSincronizacao_sincronizacaonormas);
		assertEquals(1, desatualizadas.getAdapter().getCount());
		assertEquals("Versão atual: 10 - Atualizado em 01/03/2024 08:00:00",
				((Map<?, ?>) desatualizadas.getAdapter().getItem(0)).get("detalhesVersaoAtual"));
		// Bound before the menu click, because the click binds to the download service.
		hospedarServico(SincronizarNormasService.class);
		shadowOf(activity).clickMenuItem(R.id.enviar_menusincronizacaonormas);
		esperar(() -> visivel(tela, R.id.ivOpcaoSucesso_sincronizacaonormas) || visivel(tela, R.id.ivOpcaoErro_sincronizacaonormas), true);
		assertEquals("Norma NR-35 atualizada", texto(tela, R.id.tvTextoDescricao_sincronizacaonormas));
		assertEquals(11, contar("SELECT Versao FROM Normas WHERE _id = 35"));
		// The image ends up in the databases directory under its bare file name, without the zip's
		// folder.
		assertTrue(activity.getDatabasePath("nr35_fig1.png").exists());

		// Nothing newer now: the same menu checks again and ends up to date.
		shadowOf(activity).clickMenuItem(R.id.enviar_menusincronizacaonormas);
		// The second menu click starts the check service again, and it has to be delivered here.
		iniciarServicoIniciado();
		esperar(() -> !texto(tela, R.id.tvTextoDescricao_sincronizacaonormas).startsWith("Checando"), true);
		assertEquals("Normas atualizadas!", texto(tela, R.id.tvTextoDescricao_sincronizacaonormas));

		clicarGaveta(0);
		ListView normas = (ListView) fragmentoAtual(Normas.class).getView().findViewById(R.id.lvNormas_normas);
		// Opens the second entry of the norms list to read its items.
		normas.performItemClick(normas.getAdapter().getView(1, null, normas), 1, 1);
		ocioso();
		ListView itens = (ListView) fragmentoAtual(ItemNorma.class).getView().findViewById(R.id.lvItens_itemnorma);
		boolean textoNovo = false;
		for (int i = 0; i < itens.getAdapter().getCount(); i++)
			textoNovo |= ((Map<?, ?>) itens.getAdapter().getItem(i)).get("texto").equals("35.1 Objetivo, campo de aplicação e definições.");
		assertTrue(textoNovo);
	}

	// ---- helpers

	/** Saves the company account through Configurações' form, which recreates the activity. */
	private void salvarConta(String empresa, String login, String senha) {
		// Drawer position 4 is Configurações; its first option opens the account dialog.
		clicarGaveta(4);
		ListView opcoes = (ListView) fragmentoAtual(Configuracoes.class).getView().findViewById(R.id.lvConfiguracoes_configuracoes);
		opcoes.performItemClick(opcoes.getAdapter().getView(0, null, opcoes), 0, 0);
		ocioso();
		AlertDialog conta = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) conta.findViewById(R.id.etEmpresa_dialogconta)).setText(empresa);
		((EditText) conta.findViewById(R.id.etLogin_dialogconta)).setText(login);
		((EditText) conta.findViewById(R.id.etSenha_dialogconta)).setText(senha);
		conta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		// Saving recreates the activity, so the old reference would point at a destroyed instance.
		activity = controller.get();
	}

	private String novaOcorrencia(int local, String descricao, boolean comFotoENorma) {
		// nanoTime keeps two occurrences made in one test from sharing an identifier.
		String iu = "iu-" + System.nanoTime();
		int id = (int) RepositorioOcorrencia.instance().inserirOcorrencia(iu);
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(id, RepositorioOcorrencia.COL_DESCRICAO, descricao);
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(id, RepositorioOcorrencia.COL_CODIGOLOCAL, local);
		if (comFotoENorma) {
			RepositorioOcorrenciaImagem.instance().inserirImagem(id, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			RepositorioOcorrenciaNorma.instance().inserirNorma(id, "35.1.1", "35");
		}
		return iu;
	}

	/** Opens the Sincronizar section from the drawer and taps its send item. */
	private View abrirSincronizacao() {
		// Drawer position 5 is Sincronizar.
		clicarGaveta(5);
		View tela = fragmentoAtual(Sincronizacao.class).getView();
		// The service must be registered before the menu click, since the click binds to it.
		hospedarServico(SincronizarDadosService.class);
		shadowOf(activity).clickMenuItem(R.id.enviar_menusincronizacao);
		// Runs the bind callbacks and the start of the sync posted to the main thread.
		ocioso();
		return tela;
	}

	private View sincronizar() throws Exception {
		View tela = abrirSincronizacao();
		esperarFim(tela);
		return tela;
	}

	/**
	 * Success and error are each shown by their own icon; either one ends the wait.
	 */
	private void esperarFim(View tela) throws Exception {
		esperar(() -> visivel(tela, R.id.ivOpcaoSucesso_sincronizacao) || visivel(tela, R.id.ivOpcaoErro_sincronizacao), true);
	}

	/** The host's part of bindService: the service is created and handed to the connection. */
	private void hospedarServico(Class<? extends Service> classe) {
		Service servico = Robolectric.setupService(classe);
		// Registers the service's binder, so the app's bindService call for this component
		// receives it.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, classe), servico.onBind(new Intent(activity, classe)));
		// Gives the file system at the database path 100000 blocks total, free and available, so a
		// free-space check there finds room.
		ShadowStatFs.registerStats(activity.getDatabasePath("mobnr.db3"), 100000, 100000, 100000);
	}

	/** The host's part of startService for VerificarNormasService, with the intent the app gave. */
	private void iniciarServicoIniciado() {
		// Takes queued start intents in order and drops those of other services until the check
		// service's intent is found.
		Intent intent;
		do
			intent = shadowOf(activity.getApplication()).getNextStartedService();
		while (!VerificarNormasService.class.getName().equals(intent.getComponent().getClassName()));
		// Creates the service with the app's own intent and delivers one start with flags 0 and
		// start id 1.
		Robolectric.buildService(VerificarNormasService.class, intent).create().startCommand(0, 1);
	}

	private <F extends Fragment> F fragmentoAtual(Class<F> classe) {
		Fragment f = secaoAtual();
		// On failure the message names the fragment actually shown.
		assertTrue("tela atual: " + f, classe.isInstance(f));
		return classe.cast(f);
	}

	/**
	 * Opens the drawer section, then reads one key from the map behind each adapter row, in list
	 * order.
	 */
	private List<Object> colunaDaLista(int posicaoGaveta, int idLista, String chave) {
		clicarGaveta(posicaoGaveta);
		ListView lista = (ListView) activity.findViewById(idLista);
		List<Object> valores = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			valores.add(((Map<?, ?>) lista.getAdapter().getItem(i)).get(chave));
		return valores;
	}

	/** Runs the main looper until the condition holds; the services' threads work meanwhile. */
	private static void esperar(BooleanSupplier condicao, boolean comLooper) throws InterruptedException {
		// Gives up after 30 seconds of wall time, failing with "tempo esgotado".
		long limite = System.currentTimeMillis() + 30000;
		while (true) {
			if (comLooper)
				ocioso();
			if (condicao.getAsBoolean())
				return;
			assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
			// Sleeps longer between looper runs; without the looper only a cheap condition is
			// polled, so 2 ms is enough.
			Thread.sleep(comLooper ? 20 : 2);
		}
	}

	private static int contar(String sql) {
		// Returns the first column of the first row as an int, for queries with a single value
		// such as a COUNT or one status.
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static boolean visivel(View tela, int id) {
		return tela.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void assertVisivel(View tela, int id) {
		assertTrue(visivel(tela, id));
	}

	private static String texto(View tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}
}
