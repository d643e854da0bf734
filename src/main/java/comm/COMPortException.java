/*
 * Checked exception whose text is read through getMsg, since getMessage stays null.
 */
package comm;

public class COMPortException extends Exception{

    private String komunikat;

    public COMPortException(String komunikat) {
        this.komunikat = komunikat;
        System.out.println("comm.COMPortException.<init>()");
    }

    public String getMsg() {
        return komunikat;
    }
}
