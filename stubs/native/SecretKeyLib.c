/*
 * Stand-in for the native library SecretKeyLib, which Constants loads with
 * System.loadLibrary when it is first used. The real library can't be had here.
 * It holds nothing: no Java code calls into it, and no key is in it.
 */
