/*
 * Stand-in for the native "iconv" library that zbar's Android package ships, which
 * ScanCheckinActivity and QrScannerActivity load in their static initialisers. zbar itself is
 * replaced by the Java stand-in in stubs/java/net/sourceforge/zbar (decoding through zxing core),
 * so nothing is called here: the library only has to load. The build compiles it into
 * target/native/libiconv.so, which the tests find through java.library.path.
 */
int adfairs_iconv_stand_in;
