/*
 * Static helpers for local file work: deleting a file or directory tree, renaming, copying from a
 * path or stream, zipping one file, unzipping the first entry or a whole archive, and reading free
 * space. The methods share no state and need no call order. The copy and zip methods catch their
 * exceptions and report only true or false; unzipArquivos returns the extracted files or null.
 */
package mob10.mobnr.util;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unused")
public class ArquivoUtil {

	public static boolean excluirArquivo(String arquivo) {
		File f = new File(arquivo);
		if (f != null && f.exists()) {
			return f.delete();
		}

		return false;
	}

	/**
	 * Deletes depth first so each directory is empty before its own delete. Only the delete of f
	 * is returned, so any child left behind makes the result false. For a plain file listFiles
	 * gives null, so only the file itself is deleted.
	 */
	public static boolean excluirDiretorio(File f) {
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						excluirDiretorio(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}

		return f.delete();
	}

	/**
	 * An existing destination is deleted first so the rename replaces it; a missing source returns
	 * false without touching the destination.
	 */
	public static boolean renomearArquivo(String arquivoOrigem,	String arquivoDestino) {
		File f_origem = new File(arquivoOrigem);
		if (f_origem != null && f_origem.exists()) {
			File f_destino = new File(arquivoDestino);
			if (f_destino != null && f_destino.exists()) {
				f_destino.delete();
			}

			return f_origem.renameTo(f_destino);
		}

		return false;
	}

	/**
	 * Copies in 1024-byte chunks, creating or truncating the destination. Any Throwable while
	 * opening, reading or writing yields false; errors on close are ignored and leave the result
	 * unchanged.
	 */
	public static boolean copiaArquivo(String arquivoOrigem, String arquivoDestino) {
		boolean result = true;

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(arquivoOrigem);
			out = new FileOutputStream(arquivoDestino);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();

		} catch (Throwable e) {
			result = false;
		} finally {
			try {
				if (in != null)
				{
					in.close();
				}

				if (out != null)
				{
					out.close();
				}
			} catch (Exception e) {	
			}
		}

		return result;
	}
	
	/**
	 * The caller's stream is read to its end and closed here, so it cannot be reused afterwards; a
	 * null stream makes read throw and the result false.
	 */
	public static boolean copiaArquivo(InputStream in, String arquivoDestino) {		
		boolean result = true;
		OutputStream out = null;
		try {
			out = new FileOutputStream(arquivoDestino);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();		
			
		}catch (Throwable e) {
			result = false;
		} finally {
			try {
				if (in != null)
				{
					in.close();
				}

				if (out != null)
				{
					out.close();
				}
			} catch (Exception e) {						
			}
		}
		return result;
	}

	public static boolean zipUnicoArquivo(String arquivoOrigem, String arquivoDestino) {
		boolean result = true;

		InputStream in = null;
		ZipOutputStream out = null;
		try {
			in = new FileInputStream(arquivoOrigem);
			out = new ZipOutputStream(new FileOutputStream(arquivoDestino));

			// The entry is named by the last path segment: "/sdcard/nrmobile/a.db3" splits into
			// "", "sdcard", "nrmobile", "a.db3", giving "a.db3"; a path with no separator is used
			// whole.
			String[] FILENAME = arquivoOrigem.split(File.separator);
			if (FILENAME != null && FILENAME.length > 1) {
				out.putNextEntry(new ZipEntry(FILENAME[FILENAME.length - 1]));
			} else {
				out.putNextEntry(new ZipEntry(arquivoOrigem));
			}
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.closeEntry();

		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (in != null)
				{
					in.close();
				}

				if (out != null)
				{
					out.close();
				}
			} catch (Exception e) {					
			}
		}

		return result;
	}

	/**
	 * Only the first entry's data is written and later entries are ignored; an empty archive
	 * leaves an empty destination file with result true.
	 */
	public static boolean unzipUnicoArquivo(String arquivoOrigem, String arquivoDestino) {
		boolean result = true;

		ZipInputStream zin = null;
		OutputStream out = null;
		try {
			zin = new ZipInputStream(new FileInputStream(arquivoOrigem));
			out = new FileOutputStream(arquivoDestino);

			zin.getNextEntry(); // get the zip file content
			int count;
			byte[] buf = new byte[1024];
			while ((count = zin.read(buf)) > 0) {
				out.write(buf, 0, count);
			}

		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (zin != null)
				{
					zin.close();
				}

				if (out != null)
				{
					out.close();
				}
			} catch (Exception e) {			
			}
		}

		return result;
	}

	public static List<File> unzipArquivos(String _zipFile, String _targetDir) {
		FileInputStream fis = null;
		ZipInputStream zin = null;
		OutputStream out = null;
		List<File> extractedFiles = null;
		try {									
			fis = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fis);

			File targetDir = new File(_targetDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}					

			extractedFiles = new ArrayList<File>();					

			String targetDirPath = targetDir.getCanonicalPath();
			if (!targetDirPath.endsWith(File.separator)) {
				targetDirPath = targetDirPath + File.separator;
			}

			ZipEntry ze = zin.getNextEntry();
			while (ze != null) {
				String filename = ze.getName();
				File extractedFile = new File(targetDir, filename);

				String extractedPath = extractedFile.getCanonicalPath();
				// Each canonical entry path must start with the target prefix. For target
				// "/data/x/", entry "../y" resolves to "/data/y/" and is rejected. The trailing
				// separators keep a sibling such as "/data/xy" from matching while letting the
				// target itself pass.
				if (!(extractedPath + File.separator).startsWith(targetDirPath)) {
					throw new IOException("Entrada fora do diretório de destino: " + filename);
				}

				if (ze.isDirectory()) {
					extractedFile.mkdirs();
				} else {
					extractedFile.getParentFile().mkdirs();
					out = new FileOutputStream(extractedFile.getAbsolutePath());

					int count;
					byte[] buf = new byte[1024];
					while ((count = zin.read(buf)) > 0) {
						out.write(buf, 0, count);
					}
					out.close();

					extractedFiles.add(extractedFile);
				}

				ze = zin.getNextEntry();
			}

			return extractedFiles;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zin != null)
				{
					zin.close();
				}

				if (out != null)
				{
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}   
		}	

		return null;		
	}

	/**
	 * Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000 blocks
	 * is 4,096,000,000, beyond the int maximum.
	 */
	@SuppressWarnings("deprecation")
	public static long espacoDisponivelMemoria(File diretorio) {
		StatFs stat = new StatFs(diretorio.getPath());
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		return bytesAvailable;
	}	
}
