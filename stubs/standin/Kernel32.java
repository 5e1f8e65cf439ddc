// Stands in for Windows kernel32: the module handle of this process.
package standin;

import static standin.Gdi32.*;

import com.jniwrapper.Parameter;

public class Kernel32 {
    public void GetModuleHandleW(Parameter ret, Parameter name) {
        set(ret, 0x400000);
    }
}
