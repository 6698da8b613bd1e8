#!/usr/bin/env python3
"""Android build steps Maven has no plugin for (run by exec-maven-plugin in generate-sources).

Unpacks the Android libraries copied to target/android-libs into target/classes (Robolectric's own
AARs from target/test-aars into target/test-classes), rewrites each library's res into a form
Debian's aapt (v1) reads, packages all resources into target/resources.ap_, writes R classes for the
library packages and Robolectric's test_config.properties.
"""
import glob, io, os, re, shutil, subprocess, zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.example.receipttracker'
# Packages whose R class is committed under src/main/java.
COMMITTED_R = {APP_PACKAGE, 'androidx.cardview', 'androidx.recyclerview', 'coil.base'}


def unpack_classes(archive, out):
    """Extracts a jar, or an AAR's classes.jar and libs/*.jar, into the folder out."""
    with zipfile.ZipFile(archive) as z:
        if archive.endswith('.jar'):
            z.extractall(out)
            return
        for name in z.namelist():
            if name == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', name):
                zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(out)


def rewrite_res_xml(text, macros):
    text = text.replace('<id name=', '<item type="id" name=')
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'(<attr)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'[ \t]*<macro name="[^"]+">[^<]*</macro>\n?', '', text)
    return re.sub(r'@macro/([\w.]+)(?=["<])', lambda m: macros[m.group(1)], text)


def copy_res(z, out):
    """Copies an AAR's res to out, rewritten for aapt1; returns False if it has none."""
    names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
    names = [n for n in names if not n.split('/')[1].endswith('-v31')]
    if not names:
        return False
    macros = {}
    for n in names:
        if n.endswith('.xml'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')))
    for n in names:
        data = z.read(n)
        if n.endswith('.xml'):
            data = rewrite_res_xml(data.decode('utf-8'), macros).encode('utf-8')
        path = os.path.join(out, n[len('res/'):])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
    return True


def main():
    classes, test_classes = os.path.join(TARGET, 'classes'), os.path.join(TARGET, 'test-classes')
    lib_res_root = os.path.join(TARGET, 'lib-res')
    shutil.rmtree(lib_res_root, ignore_errors=True)
    res_dirs, packages = [], set()
    for archive in sorted(glob.glob(os.path.join(TARGET, 'android-libs', '*'))):
        unpack_classes(archive, classes)
        if not archive.endswith('.aar'):
            continue
        with zipfile.ZipFile(archive) as z:
            packages.add(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1))
            out = os.path.join(lib_res_root, os.path.basename(archive)[:-4])
            if copy_res(z, out):
                res_dirs.append(out)
    for archive in glob.glob(os.path.join(TARGET, 'test-aars', '*.aar')):
        unpack_classes(archive, test_classes)

    gen = os.path.join(TARGET, 'aapt-r')
    os.makedirs(gen, exist_ok=True)
    command = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', gen, '-S', 'src/main/res']
    for d in res_dirs:
        command += ['-S', d]
    subprocess.run(command, check=True)

    # aapt's R holds every resource; it becomes the R of one library package, with non-final
    # nested classes, and each other library package's R extends those.
    full_r = open(os.path.join(gen, 'R.java'), encoding='utf-8').read()
    packages = sorted(packages - COMMITTED_R)
    full_package = packages[0]
    r_root = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_root, ignore_errors=True)

    def write_r(package, source):
        path = os.path.join(r_root, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(source)

    write_r(full_package, full_r.replace('package ' + APP_PACKAGE + ';', 'package ' + full_package + ';')
            .replace('public static final class', 'public static class'))
    kinds = re.findall(r'public static final class (\w+)', full_r)
    for package in packages[1:]:
        write_r(package, 'package %s;\n\npublic final class R {\n%s}\n' % (package, ''.join(
            '    public static class %s extends %s.R.%s {}\n' % (k, full_package, k) for k in kinds)))

    config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.abspath('src/main/AndroidManifest.xml'), os.path.abspath(os.path.join(TARGET, 'resources.ap_')),
            APP_PACKAGE))


if __name__ == '__main__':
    main()
