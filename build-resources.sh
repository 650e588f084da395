#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar, puts their
# classes in target/classes, and links their resources with the app's into target/app.ap_ (read by
# Robolectric), writing R.java for the app and for every AAR package but androidx.cardview, whose R
# is kept in the sources with its ids pinned through --stable-ids.
set -e
out=target
mkdir -p $out/classes $out/flat $out/generated-sources/r
flats=() packages=()
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf $dir && unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $out/classes
    package=$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2)
    [ $package = androidx.cardview ] || packages+=($package)
    if [ -d $dir/res ]; then
        aapt2 compile --dir $dir/res -o $out/flat/${dir##*/}.zip
        flats+=(-R $out/flat/${dir##*/}.zip)
    fi
done
awk '/ class [a-z]+ /{type=$5} / = 0x/{name=$5; if (type == "style") gsub("_", ".", name);
    print "com.norbenex.tangrampixabayclient:" type "/" name " = " substr($7, 1, 10)}' \
    src/main/java/androidx/cardview/R.java > $out/cardview-ids.txt
aapt2 compile --dir src/main/res -o $out/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${flats[@]}" -R $out/flat/app.zip --java $out/generated-sources/r \
    --extra-packages $(IFS=:; echo "${packages[*]}") --stable-ids $out/cardview-ids.txt -o $out/app.ap_
