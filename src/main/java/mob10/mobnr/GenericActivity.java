/*
 * Base activity that starts other activities and passes values between them as intent extras.
 * Values set with the setParametro methods gather in parametrosPassados and are attached by the
 * two-argument comecarNovaActivity. The varargs overload instead replaces that bundle with
 * positional keys, which getParametroPeloIndice reads back. The getParametro methods read the
 * extras of the intent that started this activity and fall back to a default when there are none.
 */
package mob10.mobnr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GenericActivity extends Activity {

	/**
	 * Prefix for positional keys: index 0 becomes "CHAVE_PARAMETRO_0".
	 */
	private static String CHAVE_PARAMETRO = "CHAVE_PARAMETRO_";
	/**
	 * Not cleared after a launch, so values set once are sent again by later two-argument launches
	 * until they are replaced.
	 */
	private Bundle parametrosPassados = null;

	// Metodos de utilidade de forma geral
	public void comecarNovaActivity(Class<?> classeNovaActivity,
			boolean finalizar, Bundle extra) {

		// Uses only the given bundle; values gathered in parametrosPassados are not added.
		Intent intent = new Intent(getApplicationContext(), classeNovaActivity);
		if (extra != null) {
			intent.putExtras(extra);
		}

		startActivity(intent);
		if (finalizar) {
			finish();
		}
	}

	/**
	 * A call with just a class and a boolean resolves here rather than to the varargs overload, so
	 * it sends whatever the setParametro calls have gathered.
	 */
	public void comecarNovaActivity(Class<?> classeNovaActivity,
			boolean finalizar) {

		Intent intent = new Intent(getApplicationContext(), classeNovaActivity);
		if (parametrosPassados != null) {
			intent.putExtras(parametrosPassados);
		}

		startActivity(intent);
		if (finalizar) {
			finish();
		}
	}

	public void comecarNovaActivity(Class<?> classeNovaActivity,
			boolean finalizar, String... parametros) {

		// Parameters "a" and "b" produce CHAVE_PARAMETRO_0="a" and CHAVE_PARAMETRO_1="b", and the
		// started activity reads "b" with getParametroPeloIndice(1). The new bundle replaces
		// parametrosPassados, discarding any values set earlier.
		Intent intent = new Intent(getApplicationContext(), classeNovaActivity);
		int seq = 0;
		if (parametros != null) {
			parametrosPassados = new Bundle();
			for (String valorAtual : parametros) {
				parametrosPassados.putString(GenericActivity.CHAVE_PARAMETRO + seq++, valorAtual);
			}
			intent.putExtras(parametrosPassados);
		}

		startActivity(intent);
		if (finalizar) {
			finish();
		}
	}

	// Abaixo temos os metodos getParametro.../setParametro...
	// para poder recuperar e definir os parametros passados entre activities.
	//
	public String getParametroString(String nomeParametro) {
		// Returns "" when the intent has no extras, but whatever Bundle.getString gives for an
		// absent key when extras exist without this one.
		String o = "";
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getString(nomeParametro);

		return o;
	}
	
	public void setParametroString(String nomeParametro, String valor) {
		if (parametrosPassados == null) {
			parametrosPassados = new Bundle();
		}
		parametrosPassados.putString(nomeParametro, valor);
	}

	public int getParametroInt(String nomeParametro) {
		// Absent extras or a missing key give 0 here and 0.0, 0L or false in the other getters.
		int o = 0;
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getInt(nomeParametro);

		return o;
	}
	
	public void setParametroInt(String nomeParametro, int valor) {
		if (parametrosPassados == null) {
			parametrosPassados = new Bundle();
		}
		parametrosPassados.putInt(nomeParametro, valor);
	}

	public boolean getParametroBoolean(String nomeParametro) {
		boolean o = false;
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getBoolean(nomeParametro);

		return o;
	}
	
	public void setParametroBoolean(String nomeParametro, boolean valor) {
		if (parametrosPassados == null) {
			parametrosPassados = new Bundle();
		}
		parametrosPassados.putBoolean(nomeParametro, valor);
	}

	public double getParametroDouble(String nomeParametro) {
		double o = 0.0;
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getDouble(nomeParametro);

		return o;
	}
	
	public void setParametroDouble(String nomeParametro, double valor) {
		if (parametrosPassados == null) {
			parametrosPassados = new Bundle();
		}
		parametrosPassados.putDouble(nomeParametro, valor);
	}
	
	public long getParametroLong(String nomeParametro) {
		long o = 0L;
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getLong(nomeParametro);

		return o;
	}
	
	public void setParametroLong(String nomeParametro, long valor) {
		if (parametrosPassados == null) {
			parametrosPassados = new Bundle();
		}
		parametrosPassados.putLong(nomeParametro, valor);
	}
	
	public String getParametroPeloIndice(int position) {
		String o = "";
		Bundle b = getIntent().getExtras();
		if (b != null)
			o = b.getString(GenericActivity.CHAVE_PARAMETRO + position);

		return o;
	}

	public void avisarActivity(long codigoProgresso, Object... parametros) {
		// Vazio aqui; pode ser sobrescrito nas classes especializadas para
		// receber o progresso de uma atividade.
	}

	public void fimServico(long codigoRetorno, Object... parametros) {
		// Vazio aqui; pode ser sobrescrito nas classes especializadas para
		// receber o valor de retorno de um servico.
	}

}
