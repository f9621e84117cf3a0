package mob10.mobnr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (MainActivity under Robolectric, its host here) and saves a PNG of the first
 * screen: the drawer open beside the Normas section. Not a test: run it with
 * mvn -q test -Dtest=IniciarMobNR [-Dtela=arquivo.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h800dp")
public class IniciarMobNR extends TesteBase {

	@Test
	public void iniciar() throws Exception {
		iniciarApp();
		DrawerLayout gaveta = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View tela = activity.getWindow().getDecorView();
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth() * 2, tela.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imagem);

		// Left: the drawer open, as MainActivity leaves it; right: the Normas section under it.
		gaveta.openDrawer(Gravity.START, false);
		desenhar(tela, canvas);
		gaveta.closeDrawer(Gravity.START, false);
		canvas.translate(tela.getWidth(), 0);
		desenhar(tela, canvas);

		File arquivo = new File(System.getProperty("tela", "target/mobnr.png")).getAbsoluteFile();
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Tela salva em " + arquivo);
	}

	private static void desenhar(View tela, Canvas canvas) {
		ocioso();
		tela.measure(View.MeasureSpec.makeMeasureSpec(tela.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(tela.getHeight(), View.MeasureSpec.EXACTLY));
		tela.layout(0, 0, tela.getWidth(), tela.getHeight());
		tela.draw(canvas);
	}
}
