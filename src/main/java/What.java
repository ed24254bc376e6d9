/**
 * Command to obtain RState info about the component: e.g. What jvm
 */
public class What {
    /**
     * Prints the fixed identification lines for this component to standard output and exits
     * without reading any arguments.
     */
    public static void main(String[] args) {
	System.out.println("@(#)/repo/cpp.sub.3/control/control_dm/java_j9_security_jvm_lm java_j9_security_jvm_lm jvm\n" + 
	    "@(#)CXC1733334 R108AX1 2022-04-21 14:18:58 CEST 0a78c577-c79327c4-4bb2\n" + 
	    "@(#)git-rev:04da59200b07adca09587353ebcf1dff391828ca");
	return;
    }
}
