/*
 * ServidorMobNR: stand-in for MobNR's two servers, for runs and tests on this machine.
 *
 * - Company sync server ("/web/Sinc!receberDados", "/web/Sinc!receberOcorrencia"): reads the
 *   multipart parts "sincFile" (a zip holding one SQLite file) and "sincRequest" (SincRequest as
 *   JSON), checks "auth" ("login;empresa;senha") against the accounts of its data file, takes the
 *   agenda answers and the occurrences it receives, and answers as SincResponse JSON.
 * - Norm update server ("/Atualizacao_NR/<file>"): serves the files of the folder it is given
 *   (normas.conf and the zips it lists); a missing file is a 404.
 *
 * Self-contained, so it also runs on its own with the JDK's source launcher:
 *   java -cp <sqlite-jdbc.jar>:<gson.jar> stubs/server/mob10/mobnr/servidor/ServidorMobNR.java \
 *        <port> <dataFile> <normsFolder>
 * The app reaches it through the JVM properties http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 * Dates travel as "MM/dd/yyyy HH:mm:ss" without a zone: run it with the app's -Duser.timezone.
 */
package mob10.mobnr.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

public class ServidorMobNR {

	private static final String FORMATO_APP = "MM/dd/yyyy HH:mm:ss";
	private static final String FORMATO_BANCO = "yyyy-MM-dd HH:mm:ss";

	private final Gson gsonApp = new GsonBuilder().setDateFormat(FORMATO_APP).serializeNulls().create();
	private final HttpServer http;
	private final File pastaNormas;
	private final List<Conta> contas;
	private final Map<Integer, Conta> sincronizacoes = new HashMap<>();
	private final Map<String, OcorrenciaRecebida> ocorrencias = new LinkedHashMap<>();
	private boolean parado;

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("uso: ServidorMobNR <porta> <arquivoContas.json> <pastaNormas>");
			System.exit(2);
		}
		ServidorMobNR servidor = new ServidorMobNR(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("ServidorMobNR em 127.0.0.1:" + servidor.porta()
				+ " (app: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + servidor.porta() + ")");
	}

	/** Starts listening on loopback; port 0 takes a free one (see porta()). */
	public ServidorMobNR(int porta, File arquivoContas, File pastaNormas) throws IOException {
		this.pastaNormas = pastaNormas;
		try (Reader r = new InputStreamReader(Files.newInputStream(arquivoContas.toPath()), StandardCharsets.UTF_8)) {
			contas = new GsonBuilder().setDateFormat(FORMATO_BANCO).create().fromJson(r, DadosContas.class).contas;
		}
		for (Conta c : contas)
			for (ItemAgenda a : c.agenda)
				a.idUsuario = c.idUsuario;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	public int porta() {
		return http.getAddress().getPort();
	}

	/** Stops listening; new connections are refused. Waits up to a second for a reply under way. */
	public synchronized void parar() {
		if (!parado) {
			parado = true;
			http.stop(1);
		}
	}

	/** How many syncs (receberDados answered with success) this server has started. */
	public synchronized int sincronizacoesIniciadas() {
		return sincronizacoes.size();
	}

	/** The occurrences received so far, by iuOcorrencia. */
	public synchronized Map<String, OcorrenciaRecebida> ocorrenciasRecebidas() {
		return new LinkedHashMap<>(ocorrencias);
	}

	/** The agenda the server keeps for an account, after the answers it took. */
	public synchronized List<ItemAgenda> agenda(String empresa, String login) {
		for (Conta c : contas)
			if (c.empresa.equals(empresa) && c.login.equals(login))
				return new ArrayList<>(c.agenda);
		return null;
	}

	private void atender(HttpExchange troca) throws IOException {
		try {
			String caminho = troca.getRequestURI().getPath();
			if (caminho.startsWith("/Atualizacao_NR/")) {
				enviarArquivoNorma(troca, caminho.substring("/Atualizacao_NR/".length()));
			} else if (caminho.equals("/web/Sinc!receberDados") && "POST".equals(troca.getRequestMethod())) {
				responderJson(troca, receberDados(lerMultipart(troca)));
			} else if (caminho.equals("/web/Sinc!receberOcorrencia") && "POST".equals(troca.getRequestMethod())) {
				responderJson(troca, receberOcorrencia(lerMultipart(troca)));
			} else {
				troca.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Resposta r = new Resposta();
			r.mensagem = "Erro no servidor: " + e.getMessage();
			responderJson(troca, r);
		} finally {
			troca.close();
		}
	}

	// ---- norm updates

	private void enviarArquivoNorma(HttpExchange troca, String nome) throws IOException {
		File arquivo = new File(pastaNormas, nome);
		if (nome.isEmpty() || nome.contains("/") || nome.contains("\\") || nome.startsWith(".") || !arquivo.isFile()) {
			troca.sendResponseHeaders(404, -1);
			return;
		}
		byte[] dados = Files.readAllBytes(arquivo.toPath());
		troca.sendResponseHeaders(200, dados.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(dados);
		}
	}

	// ---- sync

	private synchronized Resposta receberDados(Map<String, byte[]> partes) throws Exception {
		Pedido pedido = lerPedido(partes);
		Resposta r = new Resposta();
		Conta conta = autenticar(pedido.auth);
		if (conta == null) {
			r.mensagem = mensagemContaInvalida(pedido.auth);
			return r;
		}
		try (Connection banco = abrirBanco(partes)) {
			receberAgenda(banco, conta);
		}
		r.sucesso = true;
		r.idSinc = sincronizacoes.size() + 1;
		sincronizacoes.put(r.idSinc, conta);
		r.mensagem = "Dados sincronizados com sucesso";
		r.dataServer = new Date();
		r.nomeEmpresa = conta.nomeEmpresa;
		r.nomeUsuario = conta.nomeUsuario;
		r.listLocal = conta.locais;
		r.listAgenda = conta.agenda;
		System.out.println("ServidorMobNR: sincronização " + r.idSinc + " de " + conta.login + ";" + conta.empresa);
		return r;
	}

	/**
	 * A row that came from this account's agenda (same _id and idUsuario) brings its answer; any
	 * other row is an item made on the device, taken under its own _id when that is free.
	 */
	private void receberAgenda(Connection banco, Conta conta) throws SQLException {
		try (Statement st = banco.createStatement();
				ResultSet rs = st.executeQuery("SELECT _id, descricao, data, status, resposta, dataAtualizacaoUsuario, idUsuario FROM Agenda")) {
			while (rs.next()) {
				ItemAgenda item = null;
				for (ItemAgenda a : conta.agenda)
					if (a.id == rs.getInt(1) && a.idUsuario == rs.getInt(7))
						item = a;
				if (item == null) {
					item = new ItemAgenda();
					item.id = idEmUso(rs.getInt(1)) ? maiorId() + 1 : rs.getInt(1);
					item.idUsuario = conta.idUsuario;
					item.descricao = rs.getString(2);
					item.data = lerData(rs.getString(3));
					conta.agenda.add(item);
				}
				item.status = rs.getInt(4);
				item.resposta = rs.getString(5);
				Date dataUsuario = lerData(rs.getString(6));
				item.dataAtualizacaoServidor = dataUsuario != null ? dataUsuario : new Date();
			}
		}
	}

	private boolean idEmUso(int id) {
		for (Conta c : contas)
			for (ItemAgenda a : c.agenda)
				if (a.id == id)
					return true;
		return false;
	}

	private int maiorId() {
		int maior = 0;
		for (Conta c : contas)
			for (ItemAgenda a : c.agenda)
				maior = Math.max(maior, a.id);
		return maior;
	}

	private synchronized Resposta receberOcorrencia(Map<String, byte[]> partes) throws Exception {
		Pedido pedido = lerPedido(partes);
		Resposta r = new Resposta();
		Conta conta = autenticar(pedido.auth);
		if (conta == null) {
			r.mensagem = mensagemContaInvalida(pedido.auth);
			return r;
		}
		if (sincronizacoes.get(pedido.idSinc) != conta) {
			r.mensagem = "Sincronização " + pedido.idSinc + " não iniciada por este usuário";
			return r;
		}
		try (Connection banco = abrirBanco(partes)) {
			List<OcorrenciaRecebida> lidas = new ArrayList<>();
			try (Statement st = banco.createStatement();
					ResultSet rs = st.executeQuery("SELECT _id, iuOcorrencia, codigoLocal, data, detalhesLocal, descricao, status FROM Ocorrencia")) {
				while (rs.next()) {
					OcorrenciaRecebida o = new OcorrenciaRecebida();
					o.login = conta.login;
					o.empresa = conta.empresa;
					o.idSinc = pedido.idSinc;
					o.id = rs.getInt(1);
					o.iuOcorrencia = rs.getString(2);
					o.codigoLocal = rs.getInt(3);
					o.data = rs.getString(4);
					o.detalhesLocal = rs.getString(5);
					o.descricao = rs.getString(6);
					o.status = rs.getInt(7);
					lidas.add(o);
				}
			}
			if (lidas.size() != 1 || lidas.get(0).iuOcorrencia == null) {
				r.mensagem = "O arquivo deve trazer uma não conformidade (recebidas: " + lidas.size() + ")";
				return r;
			}
			OcorrenciaRecebida o = lidas.get(0);
			try (PreparedStatement ps = banco.prepareStatement("SELECT imagem FROM OcorrenciaFoto WHERE idOcorrencia = ? ORDER BY _id")) {
				ps.setInt(1, o.id);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						o.fotos.add(rs.getBytes(1));
				}
			}
			try (PreparedStatement ps = banco.prepareStatement("SELECT itemNorma FROM OcorrenciaNorma WHERE idOcorrencia = ? ORDER BY _id")) {
				ps.setInt(1, o.id);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						o.itensNorma.add(rs.getString(1));
				}
			}
			ocorrencias.put(o.iuOcorrencia, o);
			r.sucesso = true;
			r.iuOcorrencia = o.iuOcorrencia;
			r.mensagem = "Não conformidades enviadas com sucesso";
			System.out.println("ServidorMobNR: não conformidade " + o.iuOcorrencia + " (" + o.fotos.size() + " fotos, itens " + o.itensNorma + ")");
			return r;
		}
	}

	/** "login;empresa;senha" as RepositorioUsuario.retornarAuth builds it. */
	private Conta autenticar(String auth) {
		if (auth == null)
			return null;
		String[] campos = auth.split(";", -1);
		if (campos.length != 3)
			return null;
		for (Conta c : contas)
			if (c.login.equals(campos[0]) && c.empresa.equals(campos[1]) && c.senha.equals(campos[2]))
				return c;
		return null;
	}

	private static String mensagemContaInvalida(String auth) {
		return auth == null ? "Usuário não informado" : "Usuário, empresa ou senha não conferem";
	}

	private Pedido lerPedido(Map<String, byte[]> partes) {
		byte[] json = partes.get("sincRequest");
		if (json == null)
			throw new IllegalArgumentException("parte sincRequest ausente");
		Pedido p = gsonApp.fromJson(new String(json, StandardCharsets.UTF_8), Pedido.class);
		return p != null ? p : new Pedido();
	}

	/** Unzips the one entry of sincFile into a temporary file and opens it. */
	private Connection abrirBanco(Map<String, byte[]> partes) throws Exception {
		byte[] zip = partes.get("sincFile");
		if (zip == null)
			throw new IllegalArgumentException("parte sincFile ausente");
		File arquivo = File.createTempFile("sinc", ".db3");
		arquivo.deleteOnExit();
		try (ZipInputStream zin = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
				OutputStream saida = new FileOutputStream(arquivo)) {
			if (zin.getNextEntry() == null)
				throw new IllegalArgumentException("sincFile sem arquivo");
			zin.transferTo(saida);
		}
		Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + arquivo.getAbsolutePath(), new Properties());
		if (c == null)
			throw new SQLException("banco não aberto");
		return c;
	}

	private static Date lerData(String texto) {
		if (texto == null || texto.isEmpty())
			return null;
		try {
			return new SimpleDateFormat(FORMATO_BANCO).parse(texto);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- HTTP helpers

	/** Non-ASCII is escaped, since the app reads the reply with the platform charset. */
	private void responderJson(HttpExchange troca, Resposta resposta) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (char ch : gsonApp.toJson(resposta).toCharArray())
			sb.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		byte[] dados = sb.toString().getBytes(StandardCharsets.US_ASCII);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(200, dados.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(dados);
		}
	}

	/** Parts of a multipart/form-data body by name: headers up to the blank line, body up to the next boundary. */
	private static Map<String, byte[]> lerMultipart(HttpExchange troca) throws IOException {
		String tipo = troca.getRequestHeaders().getFirst("Content-Type");
		Matcher m = tipo == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo);
		if (m == null || !m.find())
			throw new IllegalArgumentException("pedido sem multipart/form-data");
		byte[] limite = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		corpo.write('\r');
		corpo.write('\n');
		try (InputStream entrada = troca.getRequestBody()) {
			entrada.transferTo(corpo);
		}
		byte[] dados = corpo.toByteArray();
		Map<String, byte[]> partes = new HashMap<>();
		Pattern nome = Pattern.compile("name=\"([^\"]*)\"");
		int pos = indexOf(dados, limite, 0);
		while (pos >= 0 && pos + limite.length + 2 <= dados.length && dados[pos + limite.length] != '-') {
			int inicio = pos + limite.length + 2;
			int fimCabecalho = indexOf(dados, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			if (fimCabecalho < 0)
				break;
			int proximo = indexOf(dados, limite, fimCabecalho + 4);
			if (proximo < 0)
				break;
			Matcher n = nome.matcher(new String(dados, inicio, fimCabecalho - inicio, StandardCharsets.ISO_8859_1));
			if (n.find())
				partes.put(n.group(1), Arrays.copyOfRange(dados, fimCabecalho + 4, proximo));
			pos = proximo;
		}
		return partes;
	}

	private static int indexOf(byte[] dados, byte[] alvo, int de) {
		externo:
		for (int i = de; i <= dados.length - alvo.length; i++) {
			for (int j = 0; j < alvo.length; j++)
				if (dados[i + j] != alvo[j])
					continue externo;
			return i;
		}
		return -1;
	}

	// ---- data: the accounts file, the request and the reply (field names as the app's classes)

	static class DadosContas {
		List<Conta> contas;
	}

	static class Conta {
		String empresa, login, senha, nomeEmpresa, nomeUsuario;
		int idUsuario;
		List<Local> locais = new ArrayList<>();
		List<ItemAgenda> agenda = new ArrayList<>();
	}

	/** As SincLocal. */
	public static class Local {
		public int id;
		public String titulo, endereco, bairro, cidade;
	}

	/** As SincAgenda. */
	public static class ItemAgenda {
		public int id, idUsuario, idOcorrencia, idAcao, status;
		public Date data, dataAtualizacaoServidor;
		public String descricao, resposta;
	}

	/** The part of SincRequest the server reads. */
	static class Pedido {
		String auth;
		int idSinc;
	}

	/** As SincResponse. */
	static class Resposta {
		boolean sucesso;
		String iuOcorrencia;
		Date dataServer;
		String mensagem;
		String nomeEmpresa;
		String nomeUsuario;
		List<Local> listLocal;
		List<ItemAgenda> listAgenda;
		int idSinc;
	}

	/** One occurrence as received: the Ocorrencia row, its photos and its norm items. */
	public static class OcorrenciaRecebida {
		public String login, empresa, iuOcorrencia, data, detalhesLocal, descricao;
		public int idSinc, id, codigoLocal, status;
		public final List<byte[]> fotos = new ArrayList<>();
		public final List<String> itensNorma = new ArrayList<>();
	}
}
