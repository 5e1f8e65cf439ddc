/*
 * Wraps the macOS Accessibility C functions of the ApplicationServices library in Java calls on
 * one shared instance. Each method looks up its native function by name on every call and invokes
 * it with a holder for the return value. Functions that report an AXError have that error passed
 * to AXErrors.check before any output is read. Outputs the native side writes go in as a Pointer
 * to a fresh holder, and CFArray results become Java arrays element by element. The UIElement
 * values that createSystemWide and createApplication return are what the other methods take as
 * arguments.
 */
package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.ApplicationServicesLibrary;
import com.teamdev.jxcapture.CFArray;
import com.teamdev.jxcapture.CFArrayRef;
import com.teamdev.jxcapture.CFIndex;
import com.teamdev.jxcapture.CFString;
import com.teamdev.jxcapture.CFStringArgument;
import com.teamdev.jxcapture.CFloat;

import java.awt.Point;

public class AXUIElement {
    /**
     * getInstance creates this lazily, and the private constructor leaves that method as the only
     * way to get an instance.
     */
    private static AXUIElement instance;

    /**
     * The first call creates and stores the instance, and every later call returns that same
     * object.
     */
    public static AXUIElement getInstance() {
        if (instance == null)
            return instance = new AXUIElement();
        return instance;
    }

    private AXUIElement() {
    }

    /**
     * The native function gives its answer as the return value, so there is no AXError to check
     * and the Bool holder is read right after the call.
     */
    public boolean isAPIEnabled() {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXAPIEnabled");
        Bool result = new Bool();
        func.invoke(result);
        return result.getValue();
    }

    public boolean isCurrentProcessTrusted() {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXIsProcessTrusted");
        Bool result = new Bool();
        func.invoke(result);
        return result.getValue();
    }

    /**
     * The message is passed as a CFString, and the returned error goes to AXErrors.check.
     */
    public void makeProcessTrusted(String msg) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXMakeProcessTrusted");
        AXError error = new AXError();
        func.invoke(error, new CFString(msg));
        AXErrors.check(error);
    }

    public UIElement createSystemWide() {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCreateSystemWide");
        UIElement result = new UIElement();
        func.invoke(result);
        return result;
    }

    /**
     * The process id is widened into a CFIndex argument, and the element comes back as the return
     * value with no error code to check.
     */
    public UIElement createApplication(int pid) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCreateApplication");
        UIElement result = new UIElement();
        func.invoke(result, new CFIndex(pid));
        return result;
    }

    public UIElement copyElementAtPosition(UIElement application, Point point) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCopyElementAtPosition");
        AXError error = new AXError();
        UIElement result = new UIElement();

        // The point's integer x and y are sent as CFloat values. The found element is written
        // through the Pointer into result, which is returned after AXErrors.check has seen the
        // error code.
        func.invoke(error, application, new CFloat(point.x), new CFloat(point.y), new Pointer(result));
        AXErrors.check(error);
        return result;
    }

    public String[] copyActionNames(UIElement uiElement) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCopyActionNames");
        AXError error = new AXError();
        CFArrayRef Result = new CFArrayRef();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);

        // The element count sets the Java array size, so an element with no actions gives an empty
        // array; each entry is read back as a CFString.
        CFArray array = new CFArray(Result);
        String[] actionNames = new String[array.getCount()];
        for (int i = 0; i < actionNames.length; i++) {
            Pointer.Void pointer = array.getValueAtIndex(i);
            actionNames[i] = new CFString(pointer).getString();
        }
        return actionNames;
    }

    public String[] copyAttributeNames(UIElement uiElement) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCopyAttributeNames");
        AXError error = new AXError();
        CFArrayRef Result = new CFArrayRef();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);

        // Same conversion as copyActionNames: one Java string per CFString in the returned array,
        // kept in the array's order.
        CFArray array = new CFArray(Result);
        String[] actionNames = new String[array.getCount()];
        for (int i = 0; i < actionNames.length; i++) {
            Pointer.Void pointer = array.getValueAtIndex(i);
            actionNames[i] = new CFString(pointer).getString();
        }
        return actionNames;
    }

    public AttributeValue copyAttributeValue(UIElement uiElement,
                                             String attribute) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCopyAttributeValue");
        AXError error = new AXError();
        AttributeValue result = new AttributeValue();
        // The attribute name is sent as a CFString, and the value is written into result through
        // the pointer.
        func.invoke(error, uiElement, new CFString(attribute), new Pointer(
                result));
        AXErrors.check(error);
        return result;
    }

    public AttributeValue[] copyAttributeValues(UIElement uiElement,
                                                String attribute,
                                                int index,
                                                int maxValues) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementCopyAttributeValues");
        AXError error = new AXError();
        CFString cfAttribute = new CFString(attribute);
        CFIndex aIndex = new CFIndex(index);
        CFIndex aMaxValues = new CFIndex(maxValues);

        CFArrayRef Result = new CFArrayRef();
        // The five arguments are passed as an explicit Parameter array; index and maxValues reach
        // the native call as CFIndex values.
        func.invoke(error, new Parameter[]{
                uiElement, cfAttribute, aIndex, aMaxValues,
                new Pointer(Result)
        }
        );

        AXErrors.check(error);
        CFArray array = new CFArray(Result);
        // The Java array length follows the count of the returned CFArray, not maxValues, so it is
        // shorter whenever the native side returns fewer values.
        AttributeValue[] values = new AttributeValue[array.getCount()];

        for (int i = 0; i < values.length; i++) {
            Pointer.Void pointer = array.getValueAtIndex(i);
            values[i] = new AttributeValue(pointer);
        }
        return values;
    }

    public int getAttributeValueCount(UIElement uiElement,
                                      String attribute) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementGetAttributeValueCount");
        AXError error = new AXError();
        CFString cfAttribute = new CFString(attribute);
        CFIndex Result = new CFIndex();

        func.invoke(error, uiElement, cfAttribute, new Pointer(Result));
        AXErrors.check(error);
        // The cast narrows the CFIndex count to int.
        return (int) Result.getValue();
    }

    public boolean isAttributeSettable(UIElement uiElement, String attribute) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementIsAttributeSettable");
        AXError error = new AXError();
        CFString cfAttribute = new CFString(attribute);
        // The settable flag comes back through an out pointer, unlike isAPIEnabled, where the Bool
        // is the return value itself.
        Bool Result = new Bool();
        func.invoke(error, uiElement, cfAttribute, new Pointer(Result));
        AXErrors.check(error);
        return Result.getValue();
    }

    public void setAttributeValue(UIElement uiElement,
                                  String attribute,
                                  AttributeValue value) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementSetAttributeValue");
        AXError error = new AXError();
        CFString cfAttribute = new CFString(attribute);

        // value is an input, so it is passed as the argument itself rather than through a Pointer.
        func.invoke(error, uiElement, cfAttribute, value);
        AXErrors.check(error);
    }

    public void performAction(UIElement uiElement, String action) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementPerformAction");
        AXError error = new AXError();

        // Unlike the other methods, the action name goes through CFStringArgument and its
        // getParameter result instead of a CFString passed directly.
        func.invoke(error, uiElement, new CFStringArgument(action).getParameter());
        AXErrors.check(error);
    }

    public long getProcessID(UIElement uiElement) {
        Function func = ApplicationServicesLibrary.getInstance().getFunction("AXUIElementGetPid");
        AXError error = new AXError();
        // The pid is read as an unsigned 32-bit value and returned as long, so values above
        // Integer.MAX_VALUE stay positive.
        UInt32 Result = new UInt32();

        func.invoke(error, uiElement, new Pointer(Result));
        AXErrors.check(error);
        return Result.getValue();
    }
}
