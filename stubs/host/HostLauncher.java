// Stand-in for the host IDE: starts the host example, a real Equinox with the platform, the stand-in
// bundle and the plug-in, and hands it the typed commands.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts Equinox with the bundles of target/classpath.txt, the stand-in bundle and the plug-in,
 * then runs the commands of a file, or of standard input, one a line, and prints each result.
 */
public final class HostLauncher
{

	public static final String PLUGIN_ID = "com.e1c.langtool.v8.dt.bsl.i18n"; //$NON-NLS-1$

	/**
	 * Jars without an OSGi manifest that bundles need, by file name prefix: their symbolic names.
	 */
	private static final Map<String, String> WRAPPED = Map.of("antlr-runtime", "org.antlr.runtime", //$NON-NLS-1$ //$NON-NLS-2$
			"aopalliance", "org.aopalliance"); //$NON-NLS-1$ //$NON-NLS-2$

	private static Method run;

	private HostLauncher()
	{
	}

	public static void main(String[] args)
		throws Exception
	{
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		start(Path.of("target"), Files.createTempDirectory("bsl-i18n-host")); //$NON-NLS-1$ //$NON-NLS-2$
		try (BufferedReader reader = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
				: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)))
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					{
						if (!line.isBlank() && !line.startsWith("#")) //$NON-NLS-1$
							{
								out.println("> " + line); //$NON-NLS-1$
								out.println(run(line));
							}
					}
			}
		EclipseStarter.shutdown();
		System.exit(0);
	}

	/**
	 * Starts the framework in the given folder with the jars that the build put in the target folder.
	 *
	 * @return the system bundle's context
	 */
	public static BundleContext start(Path target, Path folder)
		throws Exception
	{
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.instance.area", folder.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.configuration.area", folder.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		Map<String, Bundle> bundles = new HashMap<>();
		String classPath = Files.readString(target.resolve("classpath.txt")).trim(); //$NON-NLS-1$
		classPath += File.pathSeparator + target.resolve(PLUGIN_ID + ".jar").toAbsolutePath(); //$NON-NLS-1$
		classPath += File.pathSeparator + target.resolve(PLUGIN_ID + "-stubs.jar").toAbsolutePath(); //$NON-NLS-1$
		for (String jar : classPath.split(File.pathSeparator))
			{
				Bundle bundle = install(context, jar);
				if (bundle != null)
					{
						bundles.put(bundle.getSymbolicName(), bundle);
					}
			}
		context.getBundle().adapt(FrameworkWiring.class).resolveBundles(null);
		bundles.get("org.apache.felix.scr").start(); //$NON-NLS-1$
		for (Bundle bundle : bundles.values())
			{
				if (bundle.getHeaders().get(Constants.BUNDLE_ACTIVATIONPOLICY) != null)
					{
						bundle.start(Bundle.START_ACTIVATION_POLICY);
					}
			}
		bundles.get("org.eclipse.core.resources").start(); //$NON-NLS-1$
		Bundle host = bundles.get("host.stubs"); //$NON-NLS-1$
		host.start();
		bundles.get(PLUGIN_ID).start();
		run = host.loadClass("host.Host").getMethod("run", String.class); //$NON-NLS-1$ //$NON-NLS-2$
		return context;
	}

	/**
	 * Runs one command in the host inside the framework.
	 *
	 * @return what the command printed
	 */
	public static String run(String command)
		throws Exception
	{
		return (String) run.invoke(null, command);
	}

	/**
	 * Installs a bundle jar, or a jar of {@link #WRAPPED} with a manifest that exports all its
	 * packages; other jars, and the framework itself, are skipped.
	 */
	private static Bundle install(BundleContext context, String jar)
		throws Exception
	{
		String name = Path.of(jar).getFileName().toString();
		try (JarFile file = new JarFile(jar))
			{
				Manifest manifest = file.getManifest();
				if (manifest != null && manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null)
					{
						return name.startsWith("org.eclipse.osgi-") ? null : context.installBundle("reference:file:" + jar); //$NON-NLS-1$ //$NON-NLS-2$
					}
				String symbolicName = WRAPPED.get(name.substring(0, name.lastIndexOf('-')));
				if (symbolicName == null)
					{
						return null;
					}
				Set<String> packages = new TreeSet<>();
				Collections.list(file.entries()).stream().filter(e -> e.getName().endsWith(".class")) //$NON-NLS-1$
					.forEach(e -> packages.add(e.getName().substring(0, e.getName().lastIndexOf('/')).replace('/', '.')));
				Manifest wrapped = new Manifest();
				Attributes attributes = wrapped.getMainAttributes();
				attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
				attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
				attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, symbolicName);
				attributes.putValue(Constants.BUNDLE_VERSION, name.substring(name.lastIndexOf('-') + 1, name.length() - 4));
				attributes.putValue(Constants.EXPORT_PACKAGE, String.join(",", packages)); //$NON-NLS-1$
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (JarOutputStream stream = new JarOutputStream(bytes, wrapped))
					{
						for (JarEntry entry : Collections.list(file.entries()))
							{
								if (!entry.isDirectory() && !entry.getName().equals(JarFile.MANIFEST_NAME))
									{
										stream.putNextEntry(new JarEntry(entry.getName()));
										file.getInputStream(entry).transferTo(stream);
									}
							}
					}
				return context.installBundle(jar, new ByteArrayInputStream(bytes.toByteArray()));
			}
	}

}
