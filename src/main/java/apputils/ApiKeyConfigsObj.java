/*
 * Holds an API key and project name read from a JSON object. parse copies the "key" and "name"
 * strings into the two fields that the getters return. Any exception is printed and makes parse
 * return false, keeping whatever was assigned before it.
 */
package apputils;

import org.json.JSONObject;

public class ApiKeyConfigsObj {

    private String key;
    private String projectName;

    public ApiKeyConfigsObj(){
        key = null;
        projectName =null;
    }

    public boolean parse(JSONObject obj) {

        boolean result = true;
        try {
            key = obj.getString("key");
            projectName = obj.getString("name");

        } catch (Throwable e) {

            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public String getKey() {
        return key;
    }

    public String getProjectName() {
        return projectName;
    }


}
