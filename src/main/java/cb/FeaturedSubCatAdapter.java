/*
 * Holds a fixed table of 368 int constants and 140 int arrays, with no methods and no instance
 * state, so any logic that uses these numbers lives in the classes that read the fields. The VALUE
 * constants run from 0 to 66, and many of them share the same number. Each one is a compile-time
 * constant, so a class that uses it gets its value copied in when that class compiles. The arrays
 * are built once, when the class is first initialised, and are then reached only through their
 * static fields. Their entries fall into two numeric bands, one near 16.8 million and one near
 * 2.13 billion, and where an array holds both, the lower band comes first.
 */
package cb;

/**
 * Declared final and with no explicit constructor, so Java supplies a public no-argument one. An
 * instance carries no data of its own, since every member is static, and code never needs to
 * create one to read the fields.
 */
public final class FeaturedSubCatAdapter {
    /**
     * VALUE_1 through VALUE_368 are constant variables. A reference such as
     * FeaturedSubCatAdapter.VALUE_1 is replaced by the literal 5 when the using class compiles,
     * and reading it does not trigger initialisation of this class. A changed number here
     * therefore reaches another class only after that class is recompiled as well.
     */
    public static final int VALUE_1 = 5;
    /**
     * VALUE_2 and VALUE_7 both hold 6, so these constants are not unique keys. Code that maps a
     * number back to a constant name finds several candidates. A switch cannot use both as case
     * labels, because Java rejects duplicate labels at compile time.
     */
    public static final int VALUE_2 = 6;
    public static final int VALUE_3 = 19;
    public static final int VALUE_4 = 3;
    public static final int VALUE_5 = 12;
    /**
     * VALUE_6 holds 66, the largest value among the constants; the smallest is 0, and none is
     * negative.
     */
    public static final int VALUE_6 = 66;
    public static final int VALUE_7 = 6;
    public static final int VALUE_8 = 7;
    /**
     * VALUE_9 is the first of many constants equal to 0, alongside VALUE_11, VALUE_20, VALUE_29
     * and others. Every field here has an explicit initializer, so each 0 is a written value and
     * not a default left in place.
     */
    public static final int VALUE_9 = 0;
    public static final int VALUE_10 = 20;
    public static final int VALUE_11 = 0;
    public static final int VALUE_12 = 4;
    public static final int VALUE_13 = 13;
    public static final int VALUE_14 = 7;
    public static final int VALUE_15 = 8;
    public static final int VALUE_16 = 21;
    public static final int VALUE_17 = 1;
    public static final int VALUE_18 = 5;
    public static final int VALUE_19 = 14;
    public static final int VALUE_20 = 0;
    public static final int VALUE_21 = 8;
    public static final int VALUE_22 = 9;
    public static final int VALUE_23 = 2;
    public static final int VALUE_24 = 6;
    public static final int VALUE_25 = 15;
    public static final int VALUE_26 = 1;
    public static final int VALUE_27 = 9;
    public static final int VALUE_28 = 10;
    public static final int VALUE_29 = 0;
    public static final int VALUE_30 = 7;
    public static final int VALUE_31 = 16;
    public static final int VALUE_32 = 2;
    public static final int VALUE_33 = 0;
    public static final int VALUE_34 = 10;
    public static final int VALUE_35 = 11;
    public static final int VALUE_36 = 1;
    public static final int VALUE_37 = 8;
    public static final int VALUE_38 = 17;
    public static final int VALUE_39 = 1;
    public static final int VALUE_40 = 11;
    public static final int VALUE_41 = 12;
    public static final int VALUE_42 = 0;
    public static final int VALUE_43 = 2;
    public static final int VALUE_44 = 0;
    public static final int VALUE_45 = 9;
    public static final int VALUE_46 = 18;
    public static final int VALUE_47 = 2;
    public static final int VALUE_48 = 12;
    public static final int VALUE_49 = 13;
    public static final int VALUE_50 = 1;
    public static final int VALUE_51 = 10;
    public static final int VALUE_52 = 19;
    public static final int VALUE_53 = 3;
    public static final int VALUE_54 = 13;
    public static final int VALUE_55 = 14;
    public static final int VALUE_56 = 2;
    public static final int VALUE_57 = 1;
    public static final int VALUE_58 = 11;
    public static final int VALUE_59 = 20;
    public static final int VALUE_60 = 4;
    public static final int VALUE_61 = 14;
    public static final int VALUE_62 = 15;
    public static final int VALUE_63 = 2;
    public static final int VALUE_64 = 12;
    public static final int VALUE_65 = 21;
    public static final int VALUE_66 = 5;
    public static final int VALUE_67 = 15;
    public static final int VALUE_68 = 16;
    public static final int VALUE_69 = 3;
    public static final int VALUE_70 = 13;
    public static final int VALUE_71 = 22;
    public static final int VALUE_72 = 6;
    public static final int VALUE_73 = 16;
    public static final int VALUE_74 = 17;
    public static final int VALUE_75 = 4;
    public static final int VALUE_76 = 0;
    public static final int VALUE_77 = 14;
    public static final int VALUE_78 = 23;
    public static final int VALUE_79 = 7;
    public static final int VALUE_80 = 17;
    public static final int VALUE_81 = 18;
    public static final int VALUE_82 = 6;
    public static final int VALUE_83 = 15;
    public static final int VALUE_84 = 24;
    public static final int VALUE_85 = 8;
    public static final int VALUE_86 = 18;
    public static final int VALUE_87 = 19;
    public static final int VALUE_88 = 7;
    public static final int VALUE_89 = 0;
    public static final int VALUE_90 = 16;
    public static final int VALUE_91 = 25;
    public static final int VALUE_92 = 9;
    public static final int VALUE_93 = 19;
    public static final int VALUE_94 = 20;
    public static final int VALUE_95 = 8;
    public static final int VALUE_96 = 17;
    public static final int VALUE_97 = 26;
    public static final int VALUE_98 = 10;
    public static final int VALUE_99 = 20;
    public static final int VALUE_100 = 21;
    public static final int VALUE_101 = 9;
    public static final int VALUE_102 = 18;
    public static final int VALUE_103 = 27;
    public static final int VALUE_104 = 11;
    public static final int VALUE_105 = 21;
    public static final int VALUE_106 = 22;
    /**
     * VALUE_107 is 0 while its neighbours VALUE_106 and VALUE_108 are 22 and 19. The suffix gives
     * no ordering of the values, so code must not assume VALUE_n grows with n.
     */
    public static final int VALUE_107 = 0;
    public static final int VALUE_108 = 19;
    public static final int VALUE_109 = 28;
    public static final int VALUE_110 = 22;
    public static final int VALUE_111 = 23;
    public static final int VALUE_112 = 0;
    public static final int VALUE_113 = 1;
    public static final int VALUE_114 = 20;
    public static final int VALUE_115 = 29;
    public static final int VALUE_116 = 23;
    public static final int VALUE_117 = 1;
    public static final int VALUE_118 = 2;
    public static final int VALUE_119 = 21;
    public static final int VALUE_120 = 30;
    public static final int VALUE_121 = 24;
    public static final int VALUE_122 = 0;
    public static final int VALUE_123 = 2;
    public static final int VALUE_124 = 0;
    public static final int VALUE_125 = 3;
    public static final int VALUE_126 = 22;
    public static final int VALUE_127 = 31;
    public static final int VALUE_128 = 25;
    public static final int VALUE_129 = 1;
    public static final int VALUE_130 = 3;
    public static final int VALUE_131 = 1;
    public static final int VALUE_132 = 4;
    public static final int VALUE_133 = 23;
    public static final int VALUE_134 = 32;
    public static final int VALUE_135 = 0;
    public static final int VALUE_136 = 26;
    public static final int VALUE_137 = 4;
    public static final int VALUE_138 = 2;
    public static final int VALUE_139 = 5;
    public static final int VALUE_140 = 24;
    public static final int VALUE_141 = 33;
    public static final int VALUE_142 = 1;
    public static final int VALUE_143 = 27;
    public static final int VALUE_144 = 5;
    public static final int VALUE_145 = 3;
    public static final int VALUE_146 = 6;
    public static final int VALUE_147 = 25;
    public static final int VALUE_148 = 34;
    public static final int VALUE_149 = 2;
    public static final int VALUE_150 = 28;
    public static final int VALUE_151 = 6;
    public static final int VALUE_152 = 4;
    public static final int VALUE_153 = 7;
    public static final int VALUE_154 = 35;
    public static final int VALUE_155 = 3;
    public static final int VALUE_156 = 29;
    public static final int VALUE_157 = 7;
    public static final int VALUE_158 = 5;
    public static final int VALUE_159 = 8;
    public static final int VALUE_160 = 0;
    public static final int VALUE_161 = 36;
    public static final int VALUE_162 = 4;
    public static final int VALUE_163 = 30;
    public static final int VALUE_164 = 8;
    public static final int VALUE_165 = 6;
    public static final int VALUE_166 = 9;
    public static final int VALUE_167 = 1;
    public static final int VALUE_168 = 37;
    public static final int VALUE_169 = 5;
    public static final int VALUE_170 = 31;
    public static final int VALUE_171 = 9;
    public static final int VALUE_172 = 7;
    public static final int VALUE_173 = 2;
    public static final int VALUE_174 = 38;
    public static final int VALUE_175 = 6;
    public static final int VALUE_176 = 32;
    public static final int VALUE_177 = 8;
    public static final int VALUE_178 = 3;
    public static final int VALUE_179 = 39;
    public static final int VALUE_180 = 7;
    public static final int VALUE_181 = 33;
    public static final int VALUE_182 = 0;
    public static final int VALUE_183 = 9;
    public static final int VALUE_184 = 4;
    public static final int VALUE_185 = 40;
    public static final int VALUE_186 = 8;
    public static final int VALUE_187 = 34;
    public static final int VALUE_188 = 1;
    public static final int VALUE_189 = 0;
    public static final int VALUE_190 = 10;
    public static final int VALUE_191 = 5;
    public static final int VALUE_192 = 41;
    public static final int VALUE_193 = 9;
    public static final int VALUE_194 = 35;
    public static final int VALUE_195 = 2;
    public static final int VALUE_196 = 1;
    public static final int VALUE_197 = 11;
    public static final int VALUE_198 = 0;
    public static final int VALUE_199 = 6;
    public static final int VALUE_200 = 42;
    public static final int VALUE_201 = 10;
    public static final int VALUE_202 = 36;
    public static final int VALUE_203 = 3;
    public static final int VALUE_204 = 2;
    public static final int VALUE_205 = 12;
    public static final int VALUE_206 = 1;
    public static final int VALUE_207 = 7;
    public static final int VALUE_208 = 43;
    public static final int VALUE_209 = 11;
    public static final int VALUE_210 = 37;
    public static final int VALUE_211 = 4;
    public static final int VALUE_212 = 3;
    public static final int VALUE_213 = 13;
    public static final int VALUE_214 = 2;
    public static final int VALUE_215 = 8;
    public static final int VALUE_216 = 44;
    public static final int VALUE_217 = 12;
    public static final int VALUE_218 = 39;
    public static final int VALUE_219 = 5;
    public static final int VALUE_220 = 4;
    public static final int VALUE_221 = 14;
    public static final int VALUE_222 = 3;
    public static final int VALUE_223 = 9;
    public static final int VALUE_224 = 45;
    public static final int VALUE_225 = 13;
    public static final int VALUE_226 = 40;
    public static final int VALUE_227 = 0;
    public static final int VALUE_228 = 6;
    public static final int VALUE_229 = 15;
    public static final int VALUE_230 = 4;
    public static final int VALUE_231 = 10;
    public static final int VALUE_232 = 46;
    public static final int VALUE_233 = 14;
    public static final int VALUE_234 = 41;
    public static final int VALUE_235 = 1;
    public static final int VALUE_236 = 0;
    public static final int VALUE_237 = 7;
    public static final int VALUE_238 = 16;
    public static final int VALUE_239 = 5;
    public static final int VALUE_240 = 12;
    public static final int VALUE_241 = 47;
    public static final int VALUE_242 = 15;
    public static final int VALUE_243 = 1;
    public static final int VALUE_244 = 8;
    public static final int VALUE_245 = 17;
    public static final int VALUE_246 = 6;
    public static final int VALUE_247 = 14;
    public static final int VALUE_248 = 48;
    public static final int VALUE_249 = 0;
    public static final int VALUE_250 = 16;
    public static final int VALUE_251 = 0;
    public static final int VALUE_252 = 2;
    public static final int VALUE_253 = 9;
    public static final int VALUE_254 = 18;
    public static final int VALUE_255 = 7;
    public static final int VALUE_256 = 49;
    public static final int VALUE_257 = 1;
    public static final int VALUE_258 = 17;
    public static final int VALUE_259 = 1;
    public static final int VALUE_260 = 3;
    public static final int VALUE_261 = 10;
    public static final int VALUE_262 = 19;
    public static final int VALUE_263 = 8;
    public static final int VALUE_264 = 0;
    public static final int VALUE_265 = 50;
    public static final int VALUE_266 = 2;
    public static final int VALUE_267 = 18;
    public static final int VALUE_268 = 0;
    public static final int VALUE_269 = 2;
    public static final int VALUE_270 = 4;
    public static final int VALUE_271 = 20;
    public static final int VALUE_272 = 9;
    public static final int VALUE_273 = 51;
    public static final int VALUE_274 = 3;
    public static final int VALUE_275 = 19;
    public static final int VALUE_276 = 1;
    public static final int VALUE_277 = 3;
    public static final int VALUE_278 = 5;
    public static final int VALUE_279 = 21;
    public static final int VALUE_280 = 0;
    public static final int VALUE_281 = 52;
    public static final int VALUE_282 = 4;
    public static final int VALUE_283 = 20;
    public static final int VALUE_284 = 4;
    public static final int VALUE_285 = 6;
    public static final int VALUE_286 = 22;
    public static final int VALUE_287 = 1;
    public static final int VALUE_288 = 53;
    public static final int VALUE_289 = 5;
    public static final int VALUE_290 = 0;
    public static final int VALUE_291 = 5;
    public static final int VALUE_292 = 7;
    public static final int VALUE_293 = 0;
    public static final int VALUE_294 = 23;
    public static final int VALUE_295 = 2;
    public static final int VALUE_296 = 54;
    public static final int VALUE_297 = 6;
    public static final int VALUE_298 = 1;
    public static final int VALUE_299 = 6;
    public static final int VALUE_300 = 8;
    public static final int VALUE_301 = 1;
    public static final int VALUE_302 = 24;
    public static final int VALUE_303 = 3;
    public static final int VALUE_304 = 55;
    public static final int VALUE_305 = 7;
    public static final int VALUE_306 = 2;
    public static final int VALUE_307 = 7;
    public static final int VALUE_308 = 9;
    public static final int VALUE_309 = 25;
    public static final int VALUE_310 = 4;
    public static final int VALUE_311 = 56;
    public static final int VALUE_312 = 8;
    public static final int VALUE_313 = 10;
    public static final int VALUE_314 = 0;
    public static final int VALUE_315 = 26;
    public static final int VALUE_316 = 5;
    /**
     * VALUE_317 is 59, while VALUE_311 just before it holds 56. Consecutive suffixes can therefore
     * hold values more than one apart, even where a rising pattern seems to run.
     */
    public static final int VALUE_317 = 59;
    public static final int VALUE_318 = 0;
    public static final int VALUE_319 = 9;
    public static final int VALUE_320 = 11;
    public static final int VALUE_321 = 1;
    public static final int VALUE_322 = 27;
    public static final int VALUE_323 = 6;
    public static final int VALUE_324 = 60;
    public static final int VALUE_325 = 0;
    public static final int VALUE_326 = 0;
    public static final int VALUE_327 = 1;
    public static final int VALUE_328 = 10;
    public static final int VALUE_329 = 12;
    public static final int VALUE_330 = 30;
    public static final int VALUE_331 = 7;
    public static final int VALUE_332 = 61;
    public static final int VALUE_333 = 1;
    public static final int VALUE_334 = 1;
    public static final int VALUE_335 = 2;
    public static final int VALUE_336 = 11;
    public static final int VALUE_337 = 13;
    public static final int VALUE_338 = 31;
    public static final int VALUE_339 = 8;
    public static final int VALUE_340 = 62;
    public static final int VALUE_341 = 2;
    public static final int VALUE_342 = 2;
    public static final int VALUE_343 = 3;
    public static final int VALUE_344 = 12;
    public static final int VALUE_345 = 14;
    public static final int VALUE_346 = 0;
    public static final int VALUE_347 = 32;
    public static final int VALUE_348 = 0;
    public static final int VALUE_349 = 9;
    public static final int VALUE_350 = 63;
    public static final int VALUE_351 = 3;
    public static final int VALUE_352 = 4;
    public static final int VALUE_353 = 15;
    public static final int VALUE_354 = 15;
    public static final int VALUE_355 = 1;
    public static final int VALUE_356 = 33;
    public static final int VALUE_357 = 1;
    public static final int VALUE_358 = 10;
    public static final int VALUE_359 = 64;
    public static final int VALUE_360 = 4;
    public static final int VALUE_361 = 5;
    public static final int VALUE_362 = 16;
    public static final int VALUE_363 = 16;
    public static final int VALUE_364 = 2;
    public static final int VALUE_365 = 34;
    public static final int VALUE_366 = 2;
    public static final int VALUE_367 = 11;
    /**
     * VALUE_368 is the last int constant. Its 65 sits beside VALUE_6's 66 at the top of the range,
     * although the two are at opposite ends of the list.
     */
    public static final int VALUE_368 = 65;
    /**
     * ARRAY_1 holds 29 entries, so its indices run from 0 to 28. An index of 29 or more, or a
     * negative one, throws ArrayIndexOutOfBoundsException. Its entries rise in ascending order,
     * which java.util.Arrays.binarySearch requires; a search for 2130968988 returns index 12.
     * Unlike the VALUE constants, the arrays are not constant variables, so reading any ARRAY
     * field initialises the class and allocates every array in field order.
     */
    public static final int[] ARRAY_1 = {2130968647, 2130968654, 2130968655, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968936, 2130968954, 2130968955, 2130968988, 2130969103, 2130969110, 2130969119, 2130969120, 2130969124, 2130969144, 2130969166, 2130969291, 2130969417, 2130969468, 2130969475, 2130969476, 2130969662, 2130969666, 2130969797, 2130969811};
    /**
     * ARRAY_2's single entry, 16842931, is also the first entry of ARRAY_43, ARRAY_68 and
     * ARRAY_101. Index 0 is its only valid index.
     */
    public static final int[] ARRAY_2 = {16842931};
    /**
     * ARRAY_3's single entry, 16843071, also opens ARRAY_27.
     */
    public static final int[] ARRAY_3 = {16843071};
    /**
     * ARRAY_4 is empty. Its length is 0, a for-each loop over it runs no iterations, and
     * ARRAY_4[0] throws. It is a separate object from the equally empty ARRAY_14, so ARRAY_4 ==
     * ARRAY_14 is false, while java.util.Arrays.equals reports the two as equal.
     */
    public static final int[] ARRAY_4 = new int[0];
    /**
     * ARRAY_5 shares five of its six entries with ARRAY_1: 2130968647, 2130968654, 2130969103,
     * 2130969666 and 2130969811. Its third entry, 2130968813, is not in ARRAY_1. Positions also
     * differ between the two arrays, so index 2 yields 2130968813 here but 2130968655 in ARRAY_1.
     */
    public static final int[] ARRAY_5 = {2130968647, 2130968654, 2130968813, 2130969103, 2130969666, 2130969811};
    public static final int[] ARRAY_6 = {2130969012, 2130969150};
    /**
     * ARRAY_7 shows the two-band layout. It has one lower-band entry, 16842994, at index 0,
     * followed by seven upper-band entries in ascending order, for a length of 8.
     */
    public static final int[] ARRAY_7 = {16842994, 2130968716, 2130968719, 2130969280, 2130969281, 2130969413, 2130969591, 2130969607};
    /**
     * ARRAY_8 holds the same six values, in the same order, as ARRAY_121, but it is a different
     * array object. A comparison of the two with == yields false, while Arrays.equals yields true.
     */
    public static final int[] ARRAY_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * ARRAY_9's second entry, 16843161, is the first entry of ARRAY_10 and the only entry of
     * ARRAY_122. The same value therefore sits at index 1 in one array and at index 0 in the
     * others.
     */
    public static final int[] ARRAY_9 = {16842960, 16843161};
    public static final int[] ARRAY_10 = {16843161, 16843849, 16843850, 16843851};
    /**
     * The value 2130968988 at index 3 here recurs in ARRAY_1, ARRAY_22, ARRAY_46, ARRAY_47,
     * ARRAY_49, ARRAY_74, ARRAY_99, ARRAY_101 and ARRAY_118. Finding a value tells nothing about
     * which array it was read from.
     */
    public static final int[] ARRAY_11 = {16842964, 16843919, 16844096, 2130968988, 2130969013, 2130969270, 2130969271, 2130969652};
    /**
     * ARRAY_12 jumps from 2130969644 to 2130969648 between its second and third entries. Two of
     * the skipped values, 2130969646 and 2130969647, make up ARRAY_80.
     */
    public static final int[] ARRAY_12 = {2130969643, 2130969644, 2130969648, 2130969649};
    /**
     * ARRAY_13 is a run of three consecutive numbers, so the entry at index i equals 2130969266 +
     * i for i from 0 to 2.
     */
    public static final int[] ARRAY_13 = {2130969266, 2130969267, 2130969268};
    /**
     * ARRAY_14 is empty, like ARRAY_4, and behaves the same way on iteration and indexing.
     */
    public static final int[] ARRAY_14 = new int[0];
    public static final int[] ARRAY_15 = {16843033, 2130969626, 2130969794, 2130969795};
    /**
     * ARRAY_16 has one lower-band entry, 16843074, which is also the first entry of ARRAY_124,
     * followed by the consecutive values 2130969789 to 2130969791.
     */
    public static final int[] ARRAY_16 = {16843074, 2130969789, 2130969790, 2130969791};
    /**
     * ARRAY_17 holds only lower-band values, seven in all. Its first entry, 16842804, also opens
     * ARRAY_18, ARRAY_29, ARRAY_86, ARRAY_131 and ARRAY_133.
     */
    public static final int[] ARRAY_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * ARRAY_18 ends with 2130969708 and 2130969763, the same last two entries as ARRAY_128. It
     * also holds 2130969082 and 2130969091, which ARRAY_128 keeps just before that pair. Here,
     * though, 2130969195 and 2130969273 come between them.
     */
    public static final int[] ARRAY_18 = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968967, 2130968968, 2130968969, 2130968970, 2130968972, 2130968973, 2130968974, 2130968975, 2130968992, 2130969046, 2130969082, 2130969091, 2130969195, 2130969273, 2130969708, 2130969763};
    /**
     * From 2130968578 to 2130968610 the values run without gaps except that 2130968591 is absent;
     * that value appears in ARRAY_90 instead. Two lower-band entries come first, so 2130968590
     * sits at index 14 (2 + 12). Because of the gap, 2130968592 sits at index 15, not 16.
     */
    public static final int[] ARRAY_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968639, 2130968688, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968721, 2130968722, 2130968749, 2130968760, 2130968826, 2130968827, 2130968828, 2130968830, 2130968831, 2130968832, 2130968833, 2130968851, 2130968853, 2130968864, 2130968906, 2130968951, 2130968952, 2130968953, 2130968957, 2130968962, 2130968981, 2130968982, 2130968985, 2130968986, 2130968987, 2130969119, 2130969137, 2130969276, 2130969277, 2130969278, 2130969279, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969442, 2130969443, 2130969444, 2130969467, 2130969469, 2130969483, 2130969485, 2130969486, 2130969487, 2130969541, 2130969542, 2130969543, 2130969544, 2130969617, 2130969618, 2130969674, 2130969731, 2130969733, 2130969734, 2130969735, 2130969737, 2130969738, 2130969739, 2130969740, 2130969751, 2130969752, 2130969814, 2130969815, 2130969817, 2130969818, 2130969869, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892};
    public static final int[] ARRAY_20 = {2130968648, 2130968658, 2130968659, 2130968661, 2130968662, 2130968663, 2130969121, 2130969122, 2130969345, 2130969423, 2130969867, 2130969868};
    public static final int[] ARRAY_21 = {16843065, 2130969108, 2130969145, 2130969357, 2130969581, 2130969584, 2130969827, 2130969830, 2130969835};
    /**
     * ARRAY_22 holds the seven consecutive values 2130969030 to 2130969036, at indices 2 to 8. It
     * also holds three of the seven entries of ARRAY_60.
     */
    public static final int[] ARRAY_22 = {2130968656, 2130968988, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969111, 2130969353, 2130969416, 2130969435, 2130969437, 2130969438, 2130969497};
    public static final int[] ARRAY_23 = {16843072, 2130969160};
    /**
     * ARRAY_24 contains all seven entries of ARRAY_60 as one unbroken run, from 2130969296 to
     * 2130969441. Right after that run come 2130969548 and 2130969556, the two entries of
     * ARRAY_83.
     */
    public static final int[] ARRAY_24 = {16843039, 16843040, 16843840, 2130968656, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130969097, 2130969296, 2130969297, 2130969298, 2130969435, 2130969437, 2130969438, 2130969441, 2130969548, 2130969556};
    public static final int[] ARRAY_25 = {2130968622};
    public static final int[] ARRAY_26 = {2130969482, 2130969579};
    /**
     * ARRAY_27 takes 2130968897, 2130968898, 2130968900, 2130968901 and 2130968903 from the run
     * 2130968897 to 2130968903. ARRAY_115 holds that run in full; here 2130968899 and 2130968902
     * are left out.
     */
    public static final int[] ARRAY_27 = {16843071, 16843072, 2130968726, 2130968727, 2130968728, 2130968730, 2130968731, 2130968732, 2130968897, 2130968898, 2130968900, 2130968901, 2130968903};
    public static final int[] ARRAY_28 = {16843016, 2130968746, 2130968747, 2130968748};
    /**
     * ARRAY_29's first seven entries come from the lower band and all the rest from the upper
     * band. Near its end it holds the pair 2130969548 and 2130969556.
     */
    public static final int[] ARRAY_29 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968752, 2130968753, 2130968757, 2130968758, 2130968761, 2130968762, 2130968763, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968776, 2130968777, 2130968778, 2130968780, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130969002, 2130969109, 2130969125, 2130969129, 2130969502, 2130969548, 2130969556, 2130969587, 2130969753, 2130969768};
    /**
     * ARRAY_30 and ARRAY_75 both hold 2130969545 and 2130969609. Their first entries, 2130968751
     * and 2130968750, are one apart and appear only in their own array.
     */
    public static final int[] ARRAY_30 = {2130968751, 2130968772, 2130968773, 2130968774, 2130969545, 2130969608, 2130969609};
    public static final int[] ARRAY_31 = {2130969146, 2130969148, 2130969149};
    public static final int[] ARRAY_32 = {2130968802, 2130968805};
    /**
     * ARRAY_33's middle entry, 2130969328, is the only entry of ARRAY_107.
     */
    public static final int[] ARRAY_33 = {2130968803, 2130969328, 2130969546};
    /**
     * ARRAY_34 has 24 entries, indices 0 to 23, all from the upper band. Eight of them, 2130969015
     * to 2130969022, are consecutive.
     */
    public static final int[] ARRAY_34 = {2130968817, 2130968818, 2130968819, 2130968904, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969029, 2130969093, 2130969348, 2130969512, 2130969514, 2130969653, 2130969797, 2130969799, 2130969800, 2130969807, 2130969810, 2130969813};
    public static final int[] ARRAY_35 = {2130969204, 2130969205};
    public static final int[] ARRAY_36 = {16843173, 16843551, 16844359, 2130968623, 2130969189};
    /**
     * ARRAY_37's first three entries, 16843015, 2130968713 and 2130968723, also appear in ARRAY_79
     * in the same order, yet their indices drift apart. 2130968723 is at index 2 here and at index
     * 5 in ARRAY_79. Its last entry, 2130968724, is not in ARRAY_79.
     */
    public static final int[] ARRAY_37 = {16843015, 2130968713, 2130968723, 2130968724};
    /**
     * ARRAY_38 and ARRAY_41 share long runs, such as the one from 2130969206 onward, but they are
     * not equal. ARRAY_41 adds 16843189, 16843190, 2130968882 and 2130968950, and it omits
     * 2130969224 and 2130969247. An index that is valid for one array therefore names a different
     * value in the other.
     */
    public static final int[] ARRAY_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626, 2130968627, 2130968667, 2130968668, 2130968669, 2130968745, 2130968886, 2130968887, 2130968966, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969099, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969264, 2130969269, 2130969407, 2130969408, 2130969450, 2130969457, 2130969465, 2130969477, 2130969478, 2130969479, 2130969838, 2130969840, 2130969842, 2130969874};
    /**
     * ARRAY_39 holds 16842965 to 16842969, a consecutive lower-band run that neither ARRAY_38 nor
     * ARRAY_41 contains. In the span from 2130969206 to 2130969269 it overlaps both of them
     * widely.
     */
    public static final int[] ARRAY_39 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968667, 2130968668, 2130968669, 2130968745, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968883, 2130968886, 2130968887, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969099, 2130969198, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969264, 2130969265, 2130969269};
    public static final int[] ARRAY_40 = {2130968889, 2130969461};
    public static final int[] ARRAY_41 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626, 2130968627, 2130968667, 2130968668, 2130968669, 2130968745, 2130968882, 2130968886, 2130968887, 2130968950, 2130968966, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969099, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969264, 2130969269, 2130969407, 2130969408, 2130969450, 2130969457, 2130969465, 2130969479, 2130969840, 2130969842};
    public static final int[] ARRAY_42 = {2130969188, 2130969651};
    public static final int[] ARRAY_43 = {16842931, 2130969201, 2130969202, 2130969203, 2130969252, 2130969262, 2130969263};
    /**
     * ARRAY_44 runs from 2130968930 to 2130968939 but skips 2130968936, a value found in ARRAY_1.
     * With 2130968637 first and 2130969355 last, it has 11 entries.
     */
    public static final int[] ARRAY_44 = {2130968637, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939, 2130969355};
    public static final int[] ARRAY_45 = {2130968635, 2130968636, 2130968664, 2130968825, 2130968971, 2130969096, 2130969616, 2130969774};
    /**
     * ARRAY_46's single entry is 2130968988, the value shared by the most arrays in the table.
     */
    public static final int[] ARRAY_46 = {2130968988};
    public static final int[] ARRAY_47 = {2130968816, 2130968988, 2130969023, 2130969109, 2130969587, 2130969601};
    /**
     * ARRAY_50 is ARRAY_48 without its second entry. Index 0 gives 2130968670 in both, while index
     * 1 exists only in ARRAY_48.
     */
    public static final int[] ARRAY_48 = {2130968670, 2130968671};
    public static final int[] ARRAY_49 = {16842766, 2130968656, 2130968657, 2130968687, 2130968988, 2130969002, 2130969037, 2130969038, 2130969109, 2130969123, 2130969347, 2130969474, 2130969502, 2130969548, 2130969556, 2130969587, 2130969862};
    public static final int[] ARRAY_50 = {2130968670};
    public static final int[] ARRAY_51 = {2130969177, 2130969274};
    /**
     * ARRAY_52 holds seven consecutive values, so entry i equals 2130969083 + i for i from 0 to 6.
     * ARRAY_53 holds the neighbouring values 2130969081 and 2130969090 to 2130969092, but none of
     * these seven.
     */
    public static final int[] ARRAY_52 = {2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089};
    public static final int[] ARRAY_53 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969081, 2130969090, 2130969091, 2130969092, 2130969847};
    public static final int[] ARRAY_54 = {16843017, 16843264, 2130969094};
    /**
     * ARRAY_56 is ARRAY_55 with its middle entry, 16842960, removed. 16842961 therefore moves from
     * index 2 to index 1.
     */
    public static final int[] ARRAY_55 = {16842755, 16842960, 16842961};
    public static final int[] ARRAY_56 = {16842755, 16842961};
    /**
     * ARRAY_57 holds 12 lower-band entries. It ends at 16844051, and the next number, 16844052, is
     * the second entry of ARRAY_58.
     */
    public static final int[] ARRAY_57 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ARRAY_58 = {16843173, 16844052};
    public static final int[] ARRAY_59 = {2130968625, 2130968681, 2130968706, 2130968905, 2130968927, 2130969138, 2130969139, 2130969140, 2130969141, 2130969433, 2130969504, 2130969505, 2130969508, 2130969876};
    /**
     * ARRAY_60 appears in full, in order, inside ARRAY_24. Its first three entries form the run
     * 2130969296 to 2130969298, and its last four lie between 2130969435 and 2130969441.
     */
    public static final int[] ARRAY_60 = {2130969296, 2130969297, 2130969298, 2130969435, 2130969437, 2130969438, 2130969441};
    /**
     * ARRAY_61 has 19 entries. It begins with the ten consecutive lower-band values 16843551 to
     * 16843560, then has 16843770 and 16843840, then seven upper-band values. ARRAY_134 repeats
     * nine of those ten, starting from 16843552, plus the next two and 2130969838.
     */
    public static final int[] ARRAY_61 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968929, 2130969095, 2130969407, 2130969409, 2130969838, 2130969840, 2130969842};
    /**
     * ARRAY_62 and ARRAY_64 both hold 21 entries and agree through index 15. After that, ARRAY_62
     * continues with 2130969878 to 2130969882, while ARRAY_64 continues with 2130969877 to
     * 2130969881. The same value, 2130969878, therefore sits at index 16 in ARRAY_62 and at index
     * 17 in ARRAY_64.
     */
    public static final int[] ARRAY_62 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968929, 2130969095, 2130969407, 2130969409, 2130969840, 2130969842, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882};
    public static final int[] ARRAY_63 = {2130968929, 2130968966, 2130969095, 2130969186, 2130969409, 2130969450, 2130969452, 2130969453, 2130969454, 2130969455, 2130969610, 2130969840};
    public static final int[] ARRAY_64 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968929, 2130969095, 2130969407, 2130969409, 2130969840, 2130969842, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881};
    public static final int[] ARRAY_65 = {2130969095, 2130969409, 2130969410, 2130969411, 2130969425, 2130969427, 2130969428, 2130969844, 2130969845, 2130969846, 2130969871, 2130969872, 2130969873};
    /**
     * ARRAY_66 ends with 2130969346, 2130969350, 2130969356 and 2130969360, none of which appears
     * in ARRAY_38 or ARRAY_41, though much of its middle matches theirs.
     */
    public static final int[] ARRAY_66 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968667, 2130968668, 2130968669, 2130968745, 2130968886, 2130968887, 2130969099, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969264, 2130969269, 2130969346, 2130969350, 2130969356, 2130969360};
    public static final int[] ARRAY_67 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968955, 2130968960, 2130969351, 2130969585};
    public static final int[] ARRAY_68 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ARRAY_69 = {2130969143, 2130969147};
    public static final int[] ARRAY_70 = {16843436, 16843437};
    /**
     * ARRAY_71 is four consecutive values, so entry i equals 2130968649 + i for i from 0 to 3.
     */
    public static final int[] ARRAY_71 = {2130968649, 2130968650, 2130968651, 2130968652};
    /**
     * ARRAY_72 is six consecutive values, 2130969300 to 2130969305, so entry i equals 2130969300 +
     * i.
     */
    public static final int[] ARRAY_72 = {2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305};
    public static final int[] ARRAY_73 = {16843296, 16843916, 2130969603, 2130969604, 2130969605, 2130969606};
    public static final int[] ARRAY_74 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657, 2130968914, 2130968988, 2130969124, 2130969126, 2130969127, 2130969128, 2130969130, 2130969131, 2130969502, 2130969548, 2130969556, 2130969654, 2130969655, 2130969812};
    public static final int[] ARRAY_75 = {2130968750, 2130969545, 2130969609};
    public static final int[] ARRAY_76 = {16843277, 2130968940, 2130968941, 2130968942, 2130968943, 2130969422, 2130969484, 2130969893, 2130969894, 2130969895};
    public static final int[] ARRAY_77 = {16843191, 16843192, 16843193, 16843194, 2130969158, 2130969170, 2130969171, 2130969178, 2130969179, 2130969183};
    public static final int[] ARRAY_78 = {16843237, 2130968729, 2130968752, 2130968754, 2130968755, 2130968756, 2130968757, 2130969502, 2130969548, 2130969556, 2130969645, 2130969654, 2130969655};
    public static final int[] ARRAY_79 = {16843015, 2130968713, 2130968715, 2130968717, 2130968718, 2130968723, 2130968744, 2130968759, 2130969003, 2130969009, 2130969863};
    public static final int[] ARRAY_80 = {2130969646, 2130969647};
    public static final int[] ARRAY_81 = {2130968956, 2130968958, 2130968959, 2130968961, 2130969196};
    /**
     * ARRAY_82's two entries are both in ARRAY_79. Its second entry, 2130969863, is the whole of
     * ARRAY_125 and also the last entry of ARRAY_79.
     */
    public static final int[] ARRAY_82 = {2130968723, 2130969863};
    /**
     * ARRAY_83's pair, 2130969548 and 2130969556, appears in the same order in ARRAY_24, ARRAY_29,
     * ARRAY_49, ARRAY_74, ARRAY_78, ARRAY_101, ARRAY_115, ARRAY_118 and ARRAY_130.
     */
    public static final int[] ARRAY_83 = {2130969548, 2130969556};
    public static final int[] ARRAY_84 = {2130969777, 2130969778, 2130969779, 2130969831, 2130969832, 2130969833};
    /**
     * ARRAY_85 and ARRAY_86 differ only at index 0, with 16843958 here and 16842804 there. Both
     * continue with 16844159 and 2130969273.
     */
    public static final int[] ARRAY_85 = {16843958, 16844159, 2130969273};
    public static final int[] ARRAY_86 = {16842804, 16844159, 2130969273};
    public static final int[] ARRAY_87 = {2130968804, 2130969187};
    public static final int[] ARRAY_88 = {2130969292, 2130969294, 2130969416, 2130969663, 2130969798};
    /**
     * ARRAY_89 shares five entries with ARRAY_90, but its last entry, 16843232, is not there.
     * ARRAY_90 goes from 16843231 straight to 16843233.
     */
    public static final int[] ARRAY_89 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * ARRAY_90 has 23 entries: thirteen from the lower band, then ten from the upper band,
     * starting with 2130968591.
     */
    public static final int[] ARRAY_90 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968624, 2130968890, 2130969130, 2130969131, 2130969424, 2130969582, 2130969820};
    public static final int[] ARRAY_91 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969473, 2130969656};
    /**
     * ARRAY_92 is six consecutive values, 2130969361 to 2130969366, so entry i equals 2130969361 +
     * i.
     */
    public static final int[] ARRAY_92 = {2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366};
    public static final int[] ARRAY_93 = {2130968626, 2130968627, 2130968966, 2130969406, 2130969408, 2130969450, 2130969477, 2130969478, 2130969479, 2130969840};
    public static final int[] ARRAY_94 = {2130969426, 2130969429};
    public static final int[] ARRAY_95 = {2130968631, 2130968928, 2130969198, 2130969367, 2130969407, 2130969588};
    public static final int[] ARRAY_96 = {2130968944, 2130969199};
    public static final int[] ARRAY_97 = {2130969705, 2130969706, 2130969707};
    public static final int[] ARRAY_98 = {16843093, 16843097, 16843173, 2130969295, 2130969548};
    public static final int[] ARRAY_99 = {2130968656, 2130968988, 2130969156, 2130969157, 2130969162, 2130969163, 2130969167, 2130969168, 2130969169, 2130969181, 2130969182, 2130969183, 2130969192, 2130969352};
    public static final int[] ARRAY_100 = {2130969102, 2130969165, 2130969354, 2130969435, 2130969441};
    /**
     * ARRAY_101 has 35 entries, so its last valid index is 34. Its first four entries are the
     * lower-band values 16842931, 16842964, 16842973 and 16843039.
     */
    public static final int[] ARRAY_101 = {16842931, 16842964, 16842973, 16843039, 2130968690, 2130968958, 2130968959, 2130968979, 2130968988, 2130969102, 2130969157, 2130969159, 2130969161, 2130969162, 2130969163, 2130969164, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969180, 2130969183, 2130969184, 2130969352, 2130969548, 2130969556, 2130969657, 2130969658, 2130969659, 2130969660, 2130969821};
    public static final int[] ARRAY_102 = {2130968801, 2130969704};
    public static final int[] ARRAY_103 = {2130968638, 2130968963, 2130968964, 2130968965, 2130969272, 2130969342, 2130969349, 2130969412, 2130969420, 2130969431, 2130969503, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969822, 2130969823, 2130969824};
    public static final int[] ARRAY_104 = {16843126, 16843465, 2130969432};
    public static final int[] ARRAY_105 = {2130969642};
    public static final int[] ARRAY_106 = {16842972, 16843551, 2130969240, 2130969407, 2130969874};
    public static final int[] ARRAY_107 = {2130969328};
    public static final int[] ARRAY_108 = {2130969358, 2130969866};
    public static final int[] ARRAY_109 = {2130969434, 2130969440};
    public static final int[] ARRAY_110 = {16842948, 16842987, 16842993, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969200, 2130969501, 2130969615, 2130969634};
    public static final int[] ARRAY_111 = {2130969151};
    public static final int[] ARRAY_112 = {2130968677};
    public static final int[] ARRAY_113 = {16842970, 16843039, 16843296, 16843364, 2130968806, 2130968881, 2130968945, 2130969098, 2130969132, 2130969197, 2130969480, 2130969481, 2130969539, 2130969540, 2130969661, 2130969670, 2130969875};
    /**
     * ARRAY_114 covers 2130968909 to 2130968919 but skips 2130968914, so it holds 10 entries. The
     * skipped value appears in ARRAY_74.
     */
    public static final int[] ARRAY_114 = {2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919};
    /**
     * ARRAY_115 holds the full run 2130968897 to 2130968903 at indices 0 to 6. After that come
     * 2130969548, 2130969556, 2130969654 and 2130969655, for 11 entries in all.
     */
    public static final int[] ARRAY_115 = {2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130969548, 2130969556, 2130969654, 2130969655};
    public static final int[] ARRAY_116 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969100, 2130969101, 2130969190, 2130969191, 2130969775, 2130969776, 2130969780, 2130969781, 2130969782, 2130969786, 2130969787, 2130969788, 2130969792, 2130969827, 2130969828, 2130969829, 2130969834};
    public static final int[] ARRAY_117 = {2130969612, 2130969613, 2130969614};
    public static final int[] ARRAY_118 = {16843039, 2130968612, 2130968628, 2130968653, 2130968656, 2130968657, 2130968988, 2130969343, 2130969548, 2130969556};
    public static final int[] ARRAY_119 = {16842930, 16843126, 16843131, 16843362, 2130969468};
    public static final int[] ARRAY_120 = {16842960, 2130968888};
    public static final int[] ARRAY_121 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARRAY_122 = {16843161};
    public static final int[] ARRAY_123 = {2130968946};
    public static final int[] ARRAY_124 = {16843044, 16843045, 16843074, 2130969589, 2130969619, 2130969672, 2130969673, 2130969675, 2130969783, 2130969784, 2130969785, 2130969826, 2130969836, 2130969837};
    public static final int[] ARRAY_125 = {2130969863};
    public static final int[] ARRAY_126 = {16842754, 16842994, 16843087};
    /**
     * ARRAY_127 has 26 entries. Entry i equals 2130969676 + i only for i up to 21, which gives
     * 2130969697. Index 22 holds 2130969699 because 2130969698 is skipped, and 2130969700 is
     * skipped after it.
     */
    public static final int[] ARRAY_127 = {2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969699, 2130969701, 2130969702, 2130969703};
    public static final int[] ARRAY_128 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969082, 2130969091, 2130969708, 2130969763};
    public static final int[] ARRAY_129 = {2130969758};
    /**
     * ARRAY_130's first seven entries come from the lower band. Its upper-band entries include
     * small runs, such as 2130968695 to 2130968705, and it also carries the 2130969548 and
     * 2130969556 pair.
     */
    public static final int[] ARRAY_130 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969010, 2130969011, 2130969014, 2130969104, 2130969105, 2130969106, 2130969107, 2130969115, 2130969116, 2130969117, 2130969118, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969458, 2130969459, 2130969460, 2130969470, 2130969471, 2130969472, 2130969548, 2130969556, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969667, 2130969668, 2130969669};
    public static final int[] ARRAY_131 = {16842804, 2130969000, 2130969001};
    /**
     * ARRAY_132 holds 2130968891 to 2130968896 as a run, as ARRAY_1 does. It also shares
     * 2130969291, 2130969468, 2130969662 and 2130969797 with ARRAY_1.
     */
    public static final int[] ARRAY_132 = {16842927, 16843072, 2130968714, 2130968814, 2130968815, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130969291, 2130969293, 2130969344, 2130969352, 2130969414, 2130969415, 2130969468, 2130969662, 2130969664, 2130969665, 2130969797, 2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969806, 2130969808, 2130969809};
    /**
     * Upper-band entries are close to Integer.MAX_VALUE (2147483647). Adding two of them, for
     * example 2130968647 + 2130968654, gives 4261937301 exactly, which int arithmetic wraps to
     * -33029995. Sums or averages of entries therefore need long.
     */
    public static final int[] ARRAY_133 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656};
    /**
     * ARRAY_134 has 12 entries. Its first nine are the consecutive values 16843552 to 16843560,
     * and all twelve also appear in ARRAY_61.
     */
    public static final int[] ARRAY_134 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969838};
    public static final int[] ARRAY_135 = {16842960, 2130968645, 2130968884, 2130968885, 2130968983, 2130969199, 2130969404, 2130969450, 2130969635, 2130969839, 2130969841};
    public static final int[] ARRAY_136 = {2130968888, 2130969493, 2130969494, 2130969495, 2130969496};
    public static final int[] ARRAY_137 = {16842752, 16842970, 2130969436, 2130969439, 2130969773};
    public static final int[] ARRAY_138 = {16842964, 2130968656, 2130968657};
    /**
     * ARRAY_139's single entry, 16842948, is the first entry of ARRAY_38, ARRAY_39, ARRAY_66 and
     * ARRAY_110.
     */
    public static final int[] ARRAY_139 = {16842948};
    /**
     * ARRAY_140 is the last field, so Java's textual-order field initialisation creates it after
     * every other array. Its 16842994 also opens ARRAY_7 and sits in the middle of ARRAY_126.
     */
    public static final int[] ARRAY_140 = {16842960, 16842994, 16842995};
}
