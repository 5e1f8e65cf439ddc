package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.QualityValue;
import com.teamdev.jxcapture.am;
import com.teamdev.jxcapture.dk;
import com.teamdev.jxcapture.dv;
import com.teamdev.jxcapture.ej;
import com.teamdev.jxcapture.o;

import java.awt.Point;

/**
 * Lazily created single instance; each method looks its native function up by name on every call
 * and keeps no other state.
 */
public class AXUIElement {
    private static AXUIElement instance;

    public static AXUIElement getInstance() {
        if (instance == null)
            return instance = new AXUIElement();
        return instance;
    }

    private AXUIElement() {
    }

    /**
     * The three checks below return the native Bool as is and never go through AXErrors.
     */
    public boolean isAPIEnabled() {
        Function func = dk.c().getFunction("AXAPIEnabled");
        Bool result = new Bool();
        func.invoke(result);
        return result.getValue();
    }

    public boolean isCurrentProcessTrusted() {
        Function func = dk.c().getFunction("AXIsProcessTrusted");
        Bool result = new Bool();
        func.invoke(result);
        return result.getValue();
    }

    /**
     * The message is passed as a CFString, and the returned error goes to AXErrors.check.
     */
    public void makeProcessTrusted(String msg) {
        Function func = dk.c().getFunction("AXMakeProcessTrusted");
        AXError error = new AXError();
        func.invoke(error, new dv(msg));
        AXErrors.check(error);
    }

    /**
     * Unlike the copy calls, these two creators get the element as the direct return value, so
     * they have no AXError to check.
     */
    public UIElement createSystemWide() {
        Function func = dk.c().getFunction("AXUIElementCreateSystemWide");
        UIElement result = new UIElement();
        func.invoke(result);
        return result;
    }

    /**
     * The pid is wrapped before passing; a pid that is not running is not caught here.
     */
    public UIElement createApplication(int pid) {
        Function func = dk.c().getFunction("AXUIElementCreateApplication");
        UIElement result = new UIElement();
        func.invoke(result, new com.teamdev.jxcapture.a(pid));
        return result;
    }

    /**
     * The point's x and y are passed as two separate values, and the element is written through
     * the pointer. The error is checked before the result is returned.
     */
    public UIElement copyElementAtPosition(UIElement application, Point point) {
        Function func = dk.c().getFunction("AXUIElementCopyElementAtPosition");
        AXError error = new AXError();
        UIElement result = new UIElement();

        func.invoke(error, application, new QualityValue(point.x), new QualityValue(point.y), new Pointer(result));
        AXErrors.check(error);
        return result;
    }

    /**
     * The error is checked before the native array is read. Each entry is converted to a Java
     * String in native order, so a count of zero gives an empty array, not null.
     */
    public String[] copyActionNames(UIElement uiElement) {
        Function func = dk.c().getFunction("AXUIElementCopyActionNames");
        AXError error = new AXError();
        am Result = new am();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);

        o array = new o(Result);
        String[] actionNames = new String[array.a()];
        for (int i = 0; i < actionNames.length; i++) {
            Pointer.Void pointer = array.a(i);
            actionNames[i] = new dv(pointer).d().toString();
        }
        return actionNames;
    }

    /**
     * Same conversion as copyActionNames, applied to attribute names.
     */
    public String[] copyAttributeNames(UIElement uiElement) {
        Function func = dk.c().getFunction("AXUIElementCopyAttributeNames");
        AXError error = new AXError();
        am Result = new am();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);

        o array = new o(Result);
        String[] actionNames = new String[array.a()];
        for (int i = 0; i < actionNames.length; i++) {
            Pointer.Void pointer = array.a(i);
            actionNames[i] = new dv(pointer).d().toString();
        }
        return actionNames;
    }

    /**
     * The attribute name is wrapped before the call, and the value is filled through the pointer.
     * The result is returned only after the error check.
     */
    public AttributeValue copyAttributeValue(UIElement uiElement,
                                             String attribute) {
        Function func = dk.c().getFunction("AXUIElementCopyAttributeValue");
        AXError error = new AXError();
        AttributeValue result = new AttributeValue();
        func.invoke(error, uiElement, new dv(attribute), new Pointer(
                result));
        AXErrors.check(error);
        return result;
    }

    /**
     * index and maxValues pass through unchanged. The array length is the count the native call
     * returned, which can be fewer than maxValues, so callers must not assume maxValues entries.
     */
    public AttributeValue[] copyAttributeValues(UIElement uiElement,
                                                String attribute,
                                                int index,
                                                int maxValues) {
        Function func = dk.c().getFunction("AXUIElementCopyAttributeValues");
        AXError error = new AXError();
        dv cfAttribute = new dv(attribute);
        com.teamdev.jxcapture.a aIndex = new com.teamdev.jxcapture.a(index);
        com.teamdev.jxcapture.a aMaxValues = new com.teamdev.jxcapture.a(maxValues);

        am Result = new am();
        func.invoke(error, new Parameter[]{
                uiElement, cfAttribute, aIndex, aMaxValues,
                new Pointer(Result)
        }
        );

        AXErrors.check(error);
        o array = new o(Result);
        AttributeValue[] values = new AttributeValue[array.a()];

        for (int i = 0; i < values.length; i++) {
            Pointer.Void pointer = array.a(i);
            values[i] = new AttributeValue(pointer);
        }
        return values;
    }

    /**
     * The native count is narrowed to int by the cast.
     */
    public int getAttributeValueCount(UIElement uiElement,
                                      String attribute) {
        Function func = dk.c().getFunction("AXUIElementGetAttributeValueCount");
        AXError error = new AXError();
        dv cfAttribute = new dv(attribute);
        com.teamdev.jxcapture.a Result = new com.teamdev.jxcapture.a();

        func.invoke(error, uiElement, cfAttribute, new Pointer(Result));
        AXErrors.check(error);
        return (int) Result.getValue();
    }

    public boolean isAttributeSettable(UIElement uiElement, String attribute) {
        Function func = dk.c().getFunction("AXUIElementIsAttributeSettable");
        AXError error = new AXError();
        dv cfAttribute = new dv(attribute);
        Bool Result = new Bool();
        func.invoke(error, uiElement, cfAttribute, new Pointer(Result));
        AXErrors.check(error);
        return Result.getValue();
    }

    /**
     * The value is passed directly rather than through a Pointer because it is an input, not an
     * output.
     */
    public void setAttributeValue(UIElement uiElement,
                                  String attribute,
                                  AttributeValue value) {
        Function func = dk.c().getFunction("AXUIElementSetAttributeValue");
        AXError error = new AXError();
        dv cfAttribute = new dv(attribute);

        func.invoke(error, uiElement, cfAttribute, value);
        AXErrors.check(error);
    }

    public void performAction(UIElement uiElement, String action) {
        Function func = dk.c().getFunction("AXUIElementPerformAction");
        AXError error = new AXError();

        func.invoke(error, uiElement, new ej(action).a());
        AXErrors.check(error);
    }

    /**
     * Returns long because the unsigned 32-bit pid can exceed the range of int.
     */
    public long getProcessID(UIElement uiElement) {
        Function func = dk.c().getFunction("AXUIElementGetPid");
        AXError error = new AXError();
        UInt32 Result = new UInt32();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);
        return Result.getValue();
    }
}
