package sedi.android.net.remote_command;

import sedi.tinytinarytormatter.TinyFormatter;

/**
 * One frame of the dispatch protocol, serialized as a BinaryObject with these fields. A request
 * carries Command and Parameters; a reply has IsResult set, the request's CommandId, and Result or
 * Exception (empty or null means success).
 */
public class RemoteCommand {
    public boolean IsResult;
    public String CommandId;
    public String Command;
    public RemoteParameter[] Parameters;
    public Object Result;
    public String Exception;
    public String ExceptionType;

    /**
     * The named parameter converted to type; an absent one gives null (or the primitive default).
     */
    public Object GetParameter(String name, Class<?> type) throws Exception {
        Object value = null;
        if (Parameters != null) {
            for (RemoteParameter parameter : Parameters) {
                if (parameter != null && name.equals(parameter.Name)) {
                    value = parameter.Value;
                    break;
                }
            }
        }
        return TinyFormatter.ConvertValue(value, type);
    }
}
