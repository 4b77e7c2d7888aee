/*
 * Tests PanelWelcomeSilentImpl's static file helpers against a temporary folder that stands in for
 * the IBM i host.
 */
package com.installshield.datacollector400.event.dialog.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.as400.access.AS400;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PublicHelpersTest {
	@Test
	public void amModFileAndJapaneseBundleRoundTrip() throws Exception {
		File host = Files.createTempDirectory("dchost").toFile();
		// This is set before the AS400 is built, because its constructor reads the property to
		// find the host folder.
		System.setProperty("as400.ifs.root", host.getPath());
		AS400 os = new AS400("localhost", "user", "");
		new File(host, "etc").mkdir();

		// The file is written as /ETC/am.mod and read back as /etc/AM.MOD. Both reach
		// host/etc/am.mod because AS400.toLocal matches each path part case-insensitively.
		assertTrue(PanelWelcomeSilentImpl.CreatAM_MODFile(os, "/ETC/am.mod"));
		assertEquals("2DR", PanelWelcomeSilentImpl.readFromIFSTextFile(os, "/etc/AM.MOD"));
		assertNull(PanelWelcomeSilentImpl.readFromIFSTextFile(os, "/etc/missing.txt"));

		String bundle = new File(host, "data_collector_installer_messages_bundle_ja.properties").getPath();
		String text = "title=\u30c7\u30fc\u30bf\u30fb\u30b3\u30ec\u30af\u30bf\u30fc\n";
		assertTrue(PanelWelcomeSilentImpl.writeToFile(bundle, text));
		// The bundle's bytes must decode as UTF-16 to the same non-ASCII text.
		assertEquals(text, new String(Files.readAllBytes(new File(bundle).toPath()), "UTF-16"));
		assertEquals(text, PanelWelcomeSilentImpl.readFromFile(bundle));
	}
}
