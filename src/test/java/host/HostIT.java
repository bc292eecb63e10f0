/*
 * Starts the host once for the whole class in a temporary folder. Each test sends text commands
 * (open, translate, fill, load, cache, edit, stop, processing) through HostLauncher.run and checks
 * three things: the printed output, the registered OSGi services and the cache files under the
 * workspace metadata. All tests share one host, so each opens its own project names to keep its
 * state apart from the others.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs the plug-in in the host example, as the README's start command does.
 */
public class HostIT
{

	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	private static final String EXAMPLE = "example/project"; //$NON-NLS-1$
	/**
	 * The example's NStr literal after en is translated to Hello and de is filled from en.
	 */
	private static final String HELLO = "НСтр(\"ru = 'Привет'; en = 'Hello'; de = 'Hello'\")"; //$NON-NLS-1$

	private static BundleContext context;
	private static Path workspace;
	private static String module;

	@BeforeClass
	public static void startHost()
		throws Exception
	{
		Path folder = FOLDER.newFolder().toPath();
		workspace = folder.resolve("workspace"); //$NON-NLS-1$
		// Stripped so that comparisons with load output ignore the file's trailing line break.
		module = Files.readString(Path.of(EXAMPLE, "Module.bsl")).strip(); //$NON-NLS-1$
		context = HostLauncher.start(Path.of("target"), folder); //$NON-NLS-1$
	}

	/**
	 * Runs the commands in order and returns the output of the last one only; with no commands it
	 * returns null.
	 */
	private static String run(String... commands)
		throws Exception
	{
		String out = null;
		for (String command : commands)
			{
				out = HostLauncher.run(command);
			}
		return out;
	}

	/**
	 * The text that a load gave the parser.
	 */
	private static String load(String path)
		throws Exception
	{
		// The first output line is a status such as "(parsed)" or "(not parsed)", and the module
		// text follows it.
		String out = run("load " + path); //$NON-NLS-1$
		return out.substring(out.indexOf('\n') + 1);
	}

	private static Path cacheFile(String project)
	{
		// One cache file per project, under the plug-in's metadata folder in the workspace that
		// the launcher creates inside the temporary folder.
		return workspace.resolve(".metadata/.plugins/" + HostLauncher.PLUGIN_ID + '/' + project + "/bsl-i18n-cache"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Object service(String className)
		throws Exception
	{
		return context.getService(context.getAllServiceReferences(className, null)[0]);
	}

	/**
	 * Arguments come in pairs of relative path and content, and missing parent folders are created
	 * first.
	 */
	private static Path folder(String... files)
		throws Exception
	{
		Path folder = FOLDER.newFolder().toPath();
		for (int i = 0; i < files.length; i += 2)
			{
				Files.createDirectories(folder.resolve(files[i]).getParent());
				Files.writeString(folder.resolve(files[i]), files[i + 1]);
			}
		return folder;
	}

	@Test
	public void openLinksTheResourceExtension()
		throws Exception
	{
		run("open L " + EXAMPLE + " ru en"); //$NON-NLS-1$ //$NON-NLS-2$
		Object manager = service("com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtensionManager"); //$NON-NLS-1$
		// Reflection is used because the test knows the manager only by its class name; the
		// manager must hold the same instance that the plug-in registered.
		assertSame(service("com.e1c.langtool.v8.dt.bsl.i18n.internal.loader.BslResourceExtension"), //$NON-NLS-1$
				manager.getClass().getMethod("getBslResourceExtension").invoke(manager)); //$NON-NLS-1$
	}

	@Test
	public void stopUnregistersServicesAndDropsCaches()
		throws Exception
	{
		run("open S " + EXAMPLE + " ru en", "translate S/Module.bsl en Привет = Hi", "load S/Module.bsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(Files.exists(cacheFile("S"))); //$NON-NLS-1$
		Bundle plugin = Arrays.stream(context.getBundles()).filter(b -> HostLauncher.PLUGIN_ID.equals(b.getSymbolicName())).findFirst().get();
		run("stop"); //$NON-NLS-1$
		// A stopped bundle has no registered services, so this gives null, and stop also deletes
		// the project's cache file.
		assertNull(plugin.getRegisteredServices());
		assertFalse(Files.exists(cacheFile("S"))); //$NON-NLS-1$
		// The plug-in is restarted so that the other tests, which share the same host, still find
		// it running.
		plugin.start();
	}

	@Test
	public void loadRewritesNStrLiterals()
		throws Exception
	{
		// "fill P de en" fills de from en, so the rewritten literal gains both en and de.
		run("open P " + EXAMPLE + " ru en de", "fill P de en", "translate P/Module.bsl en Привет = Hello"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(module.replace("НСтр(\"ru = 'Привет'\")", HELLO), load("P/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void multiLineLiteralKeepsItsIndentation()
		throws Exception
	{
		run("open M " + EXAMPLE + " ru en", //$NON-NLS-1$ //$NON-NLS-2$
				"translate M/Module.bsl en Первая строка\\nВторая строка = First\\nSecond"); //$NON-NLS-1$
		// The text with escaped line breaks becomes a continued literal: "First", then a new line
		// with the module line's tab indentation followed by "|Second".
		assertEquals(module.replace("'\");\n\tИмя", "'; en = 'First\n\t|Second'\");\n\tИмя"), load("M/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void emptyTranslationKeepsValueAndFillCycleEnds()
		throws Exception
	{
		Path folder = folder("Module.bsl", "А = НСтр(\"ru = 'Да'; en = 'Yes'\");\nБ = НСтр(\"ru = 'Нет'\");"); //$NON-NLS-1$ //$NON-NLS-2$
		// The empty en translation of "Да" keeps the literal's own 'Yes'. The fills en from de and
		// de from en form a cycle, and de still ends with 'Yes' instead of looping. "Нет" has no
		// translation, so its literal stays unchanged.
		run("open F " + folder + " ru en de", "translate F/Module.bsl en Да = ", "fill F en de", "fill F de en"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("А = НСтр(\"ru = 'Да'; en = 'Yes'; de = 'Yes'\");\nБ = НСтр(\"ru = 'Нет'\");", load("F/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void modulesThatStayAsLoaded()
		throws Exception
	{
		String hello = "Сообщить(НСтр(\"ru = 'Привет'\"));"; //$NON-NLS-1$
		String other = "А = НСтр(\"en = 'Hello'\");\nБ = НСтр(\"ru = 'Один'\");"; //$NON-NLS-1$
		Path folder = folder("Module.bsl", hello, "Module.txt", hello, "Binary.bsl", hello + '\0', "Other.bsl", other, "Unknown.bsl", hello, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				".settings/org.eclipse.core.resources.prefs", "encoding//Unknown.bsl=x-unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String project : new String[] {"U", "V"}) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Only U gets languages; V is opened without any, so its modules must stay as
				// loaded even after translate.
				run("open " + project + ' ' + folder + ("U".equals(project) ? " ru en" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				for (String file : new String[] {"Module.bsl", "Module.txt", "Binary.bsl"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					{
						run("translate " + project + '/' + file + " en Привет = Hello"); //$NON-NLS-1$ //$NON-NLS-2$
					}
			}
		assertEquals(hello, load("V/Module.bsl")); //$NON-NLS-1$
		assertEquals(hello, load("U/Module.txt")); //$NON-NLS-1$
		assertEquals(hello + '\0', load("U/Binary.bsl")); //$NON-NLS-1$
		assertEquals(other, load("U/Other.bsl")); //$NON-NLS-1$
		assertEquals(hello, load("U/Unknown.bsl")); //$NON-NLS-1$
		// With processing off, even a translated module loads unchanged; turning it back on
		// rewrites the module again.
		run("processing off"); //$NON-NLS-1$
		assertEquals(hello, load("U/Module.bsl")); //$NON-NLS-1$
		run("processing on"); //$NON-NLS-1$
		assertEquals("Сообщить(НСтр(\"ru = 'Привет'; en = 'Hello'\"));", load("U/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void cacheServesLoadedModuleUntilEdited()
		throws Exception
	{
		run("open C " + EXAMPLE + " ru en de", "fill C de en", "translate C/Module.bsl en Привет = Hello"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String rewritten = load("C/Module.bsl"); //$NON-NLS-1$
		assertTrue(Files.exists(cacheFile("C"))); //$NON-NLS-1$
		// The first load stored the rewritten text, so a second load is served from the cache and
		// reports "(not parsed)".
		assertEquals(rewritten, run("cache C/Module.bsl")); //$NON-NLS-1$
		assertEquals("(not parsed)\n" + rewritten, run("load C/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
		Path edited = folder("Module.bsl", "Б = НСтр(\"ru = 'Привет'\");").resolve("Module.bsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Editing changes the file, which drops its cache entry, so the next load parses the new
		// text and translates it.
		run("edit C/Module.bsl " + edited); //$NON-NLS-1$
		assertEquals("no cached content", run("cache C/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("(parsed)\nБ = " + HELLO + ';', run("load C/Module.bsl")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void translationInvalidatesLoadedModule()
		throws Exception
	{
		run("open I " + EXAMPLE + " ru en", "translate I/Module.bsl en Привет = Hi", "load I/Module.bsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// A translation change invalidates the already loaded module before confirming, so the
		// next load picks up 'Hello'.
		assertEquals("invalidated /I/Module.bsl\ntranslated into en", run("translate I/Module.bsl en Привет = Hello")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(load("I/Module.bsl").contains("en = 'Hello'")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void projectCacheIsDropped()
		throws Exception
	{
		for (String drop : new String[] {"close", "delete", "dispose", "open %s " + EXAMPLE + " ru en clean", "open %s " + EXAMPLE + " ru en new"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			{
				// The length of the drop command gives each pass its own project: D5, D6, D7, D35
				// for the clean reopen and D33 for the new one.
				String project = "D" + drop.length(); //$NON-NLS-1$
				run("open " + project + ' ' + EXAMPLE + " ru en", "translate " + project + "/Module.bsl en Привет = Hi", "load " + project + "/Module.bsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				assertTrue(drop, Files.exists(cacheFile(project)));
				run(drop.contains("%s") ? String.format(drop, project) : drop + ' ' + project); //$NON-NLS-1$
				// Reopening with clean or new is checked by the missing cached entry; close,
				// delete and dispose must remove the cache file itself.
				assertTrue(drop, drop.startsWith("open") ? run("cache " + project + "/Module.bsl").equals("no cached content") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						: !Files.exists(cacheFile(project)));
			}
	}

}
