/*
 * Copies the classes.dex entry of a zip archive into an output folder. The constructor creates the
 * folder; extractClassesDex then walks the archive, skips every other entry, and writes the match
 * in 1024-byte chunks to outputPath plus the entry name. Any exception during extraction is
 * swallowed, leaving the file partial or absent.
 */
package com.mellatix.pano;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class DexExtractor
{
	public DexExtractor(String zipPath, String outputFolder)
	{
		zipName=zipPath;
		// outputFolder is joined to entry names with no separator, so it must end in one for the
		// file to land inside it.
		outputPath=outputFolder;
		
		//Empty path
		ensureDirectory("");
	}

	private void ensureDirectory(String name)
	{
		final File folder=new File(outputPath+name);
		if(!folder.isDirectory())
			folder.mkdirs();
	}
	
	public final void extractClassesDex()
	{
		try(final FileInputStream is=new FileInputStream(zipName);
			final ZipInputStream zin=new ZipInputStream(is))
		{
			ZipEntry entry;
			while((entry=zin.getNextEntry())!=null)
			{
				if(!entry.getName().equals("classes.dex"))
					continue;

				if(entry.isDirectory())
				{
					ensureDirectory(entry.getName());
					continue;
				}

				//Else its file so unpack
				try(final FileOutputStream fos=new FileOutputStream(outputPath+entry.getName()))
				{
					int n;
					final byte[] buf=new byte[1024];
					// Reads until the current entry is exhausted; ZipInputStream returns -1 at the
					// entry's end.
					while((n=zin.read(buf))>0)
						fos.write(buf,0, n);
				}

				zin.closeEntry();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private String zipName;
	private String outputPath;
}
