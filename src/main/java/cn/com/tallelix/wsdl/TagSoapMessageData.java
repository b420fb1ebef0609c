package cn.com.tallelix.wsdl;

import java.io.Serializable;

/**
 * One message to or from the backup server: a command name and its parameters as text. Axis
 * (de)serializes it as a bean through the type mapping SoapCommunicationStub registers.
 */
@SuppressWarnings("serial")
public class TagSoapMessageData implements Serializable {

    private String szCommand;

    private String szParameters;

    public String getSzCommand() {
        return szCommand;
    }

    public void setSzCommand(String szCommand) {
        this.szCommand = szCommand;
    }

    public String getSzParameters() {
        return szParameters;
    }

    public void setSzParameters(String szParameters) {
        this.szParameters = szParameters;
    }
}
