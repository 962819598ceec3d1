/*
 * Finds the classes annotated @Table that sit directly in one package, to serve as model classes.
 * Names come from the class loader's resources, with directory and jar URLs handled, and only when
 * that finds nothing, from the installed APK's dex file through BaseApplication's context. Each
 * name is then loaded without initialization and kept if it carries @Table, and nested classes are
 * skipped.
 */
package com.student.base.util;

import com.student.base.application.BaseApplication;
import com.student.base.db.anno.Table;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * 查找包下的实体类（带 @Table 注解的类）
 */
public class ClassesUtils {

	/**
	 * 先在类路径（目录或 jar）中查找，找不到时在应用的 dex 中查找
	 */
	public static List<Class<?>> getApkClasses(String packageName) {
		// LinkedHashSet drops names found through more than one URL while keeping discovery order,
		// which becomes the order of the returned list.
		Set<String> names = new LinkedHashSet<String>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = ClassesUtils.class.getClassLoader();
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// Decodes the URL path so directories with spaces or other escaped characters
					// resolve; only the files directly inside are read, and subdirectories are not
					// walked.
					File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
					if (files != null)
						for (File f : files)
							if (f.getName().endsWith(".class"))
								names.add(packageName + "." + f.getName().replace(".class", ""));
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Example for path com/a: com/a/User.class is kept, and com/a/sub/X.class
						// is dropped because another slash follows the prefix.
						if (name.startsWith(path + "/") && name.endsWith(".class")
								&& name.indexOf('/', path.length() + 1) < 0)
							names.add(name.replace(".class", "").replace('/', '.'));
					}
				}
			}
			if (names.isEmpty() && BaseApplication.getAppContext() != null) {
				DexFile dex = new DexFile(BaseApplication.getAppContext().getPackageCodePath());
				Enumeration<String> entries = dex.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement();
					// Same direct-children rule for dex names: com.a.User passes and com.a.sub.X
					// does not.
					if (name.startsWith(packageName + ".") && name.indexOf('.', packageName.length() + 1) < 0)
						names.add(name);
				}
			}
		} catch (Exception e) {
			// Any failure while scanning is logged, and the names collected before it are still
			// checked below.
			e.printStackTrace();
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			// Names with $ belong to nested or anonymous classes and are skipped.
			if (name.contains("$"))
				continue;
			try {
				// initialize false loads the class without running its static initializers;
				// annotation lookup still works.
				Class<?> c = Class.forName(name, false, loader);
				if (c.isAnnotationPresent(Table.class))
					classes.add(c);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return classes;
	}
}
