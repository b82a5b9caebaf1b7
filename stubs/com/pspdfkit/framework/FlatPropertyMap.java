// Stand-in for the PDF SDK's FlatPropertyMap, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * Every add method ignores its arguments and writes nothing, endFlatPropertyMap and
 * createFlatDate-style ends return 0, and getRootAsFlatPropertyMap returns null, so no property
 * map is built or read through this class.
 */
public class FlatPropertyMap {
    public static void startFlatPropertyMap(ly arg0) { }
    public static void addProperty2(ly arg0, int arg1) { }
    public static void addProperty3(ly arg0, int arg1) { }
    public static void addProperty4(ly arg0, int arg1) { }
    public static void addProperty5(ly arg0, int arg1) { }
    public static void addProperty6(ly arg0, int arg1) { }
    public static void addProperty15(ly arg0, int arg1) { }
    public static void addProperty22(ly arg0, int arg1) { }
    public static void addProperty1001(ly arg0, int arg1) { }
    public static void addAction(ly arg0, int arg1) { }
    public static void addProperty3001(ly arg0, int arg1) { }
    public static void addProperty4000(ly arg0, int arg1) { }
    public static void addProperty6002(ly arg0, int arg1) { }
    public static void addProperty8002(ly arg0, int arg1) { }
    public static void addProperty6001(ly arg0, int arg1) { }
    public static int endFlatPropertyMap(ly arg0) { return 0; }
    public static void addProperty7(ly arg0, Integer arg1) { }
    public static void addModificationDate(ly arg0, Integer arg1) { }
    public static void addBoundingBox(ly arg0, Integer arg1) { }
    public static void addProperty10(ly arg0, Integer arg1) { }
    public static void addProperty11(ly arg0, Integer arg1) { }
    public static void addProperty12(ly arg0, Integer arg1) { }
    public static void addProperty13(ly arg0, Integer arg1) { }
    public static void addBorderStyle(ly arg0, Short arg1) { }
    public static void addFlags(ly arg0, Long arg1) { }
    public static void addProperty17(ly arg0, int arg1) { }
    public static void addProperty18(ly arg0, int arg1) { }
    public static void addProperty20(ly arg0, Integer arg1) { }
    public static void addProperty21(ly arg0, Integer arg1) { }
    public static void addBlendMode(ly arg0, Short arg1) { }
    public static void addProperty100(ly arg0, Integer arg1) { }
    public static void addProperty102(ly arg0, Integer arg1) { }
    public static void addProperty103(ly arg0, Integer arg1) { }
    public static void addProperty1000(ly arg0, byte arg1) { }
    public static void addProperty1004(ly arg0, Integer arg1) { }
    public static void addProperty5000(ly arg0, Integer arg1) { }
    public static void addProperty8001(ly arg0, Integer arg1) { }
    public static FlatPropertyMap getRootAsFlatPropertyMap(ByteBuffer arg0) { return null; }
    public static void addEdgeInsets(ly arg0, Object arg1) { }
    public static void addProperty101(ly arg0, Float arg1) { }
    public static void addProperty1002(ly arg0, Float arg1) { }
    public static void addProperty1005(ly arg0, byte arg1) { }
    public static void addProperty2000(ly arg0, Boolean arg1) { }
    public static void addProperty4001(ly arg0, Boolean arg1) { }
    public static void addProperty8003(ly arg0, Boolean arg1) { }
    public static void addAnnotationType(ly arg0, Short arg1) { }
    public static void addAuthorState(ly arg0, short arg1) { }
}
