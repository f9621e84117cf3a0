/*
 * Derives a six-character key from a user name and password, or returns null when either is null
 * or empty.
 */
package mob10.mobnr.sincronizacao;

public class SincUtil {
	public static final String mob = "103040";
	
	public static String getChave(String usuario, String senha) {
		if (usuario == null || usuario.equals(""))
			return null;

		if (senha == null || senha.equals(""))
			return null;

		// Each character is upper-cased and weighted by its 1-based position, then the weighted
		// values are summed.
		double d = 0;
		for (int i = 0; i < usuario.length(); i++) {
			d += (long) usuario.substring(i, i + 1).toUpperCase().charAt(0) * (i + 1);
		}

		double d1 = 0;
		for (int i = 0; i < senha.length(); i++) {
			d1 += (long) senha.substring(i, i + 1).toUpperCase().charAt(0) * (i + 1);
		}

		double d2 = (d1 + d) % (d * usuario.length() * senha.length());

		// The check excludes remainders of 0, which would loop forever, and of 1. Growing past
		// 100000 guarantees the string has at least six characters to pick from.
		if (d2 > 1) {
			while (d2 < 100000.0) {
				d2 = d2 * usuario.length() * 7;
			}

			String d3 = (d2 + "");

			return "" + d3.charAt(3) + d3.charAt(5) + d3.charAt(2) + d3.charAt(0) + d3.charAt(1) + d3.charAt(4);
		}

		return null;
	}
}
