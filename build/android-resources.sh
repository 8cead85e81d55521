#!/usr/bin/env bash
# Android half of the Maven build (called by exec-maven-plugin in generate-sources):
# unpacks the AARs that copy-dependencies put in target/aar-files, puts each classes.jar on the class path
# (target/classes, or target/test-classes for the test-only AARs), runs Debian's aapt over the app's and the
# libraries' resources to make unnamed.R, each library's R and target/resources.ap_, and writes Robolectric's
# test_config.properties.
set -euo pipefail
base="$1"; target="$base/target"
aars="$target/aars"; gen="$target/generated-sources/r"
test_only="monitor espresso-idling-resource"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar); dir="$aars/$name"
  if [ ! -f "$dir/.done" ] || [ "$f" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$f") && touch "$dir/.done"
  fi
  out="$target/classes"
  case " $test_only " in *" $name "*) out="$target/test-classes";; esac
  if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF); fi
  case " $test_only " in *" $name "*) continue;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is a source file of the app (src/main/java/androidx/cardview/R.java)
  [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
# a library's classes.jar may carry a stale R of its own: the R that aapt makes here replaces it
for pkg in "${packages[@]}" androidx.cardview; do rm -f "$target/classes/${pkg//.//}"/R.class "$target/classes/${pkg//.//}"/R\$*.class; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --custom-package unnamed \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=unnamed
PROPS
