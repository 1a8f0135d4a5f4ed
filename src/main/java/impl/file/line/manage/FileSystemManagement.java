/*
 * Lists the contents of a configured directory as management nodes for browsing. Each subdirectory
 * becomes a node under the file system management key that carries its own path, so that it can be
 * browsed in turn. Each regular file becomes a datasource node under the line reader key, with
 * that plugin's class name and the file's path. init must run first so that the configured path is
 * available.
 */
package impl.file.line.manage;

import api.managment.ConfigInfo;
import api.managment.ConfigurationDetails;
import api.managment.ManagementConfigPojo;
import api.managment.PluginType;
import api.managment.Request;
import api.managment.Response;
import api.managment.UserForm;

import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.AbstractManagementPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import test.FileSystemTest;

public class FileSystemManagement extends AbstractManagementPlugin {

    /**
     * Holds only the formData object taken from the configuration given to init.
     */
    private ObjectNode pluginConfig;


    @Override
    public Response geManagementComponents(Request request) throws Exception {
        Response response = new Response();
        List<ManagementConfigPojo> selectedNodes = request.getSelectedNodes();

        // Nodes are listed only when the request has no selected nodes; otherwise the response is
        // returned without nodes set.
        if (!CollectionUtils.isNotEmpty(selectedNodes)) {
            String filePath = pluginConfig.get("filePath").asText();
            File currentPath = new File(filePath);
            List<ManagementConfigPojo> ret = new ArrayList<>();
            // A missing path, or a path naming a regular file, yields an empty node list.
            if (currentPath.exists() && currentPath.isDirectory()) {

                // listFiles returns null when the directory cannot be read, which the check below
                // treats the same as an empty directory.
                File[] files = currentPath.listFiles();
                if (files != null && files.length > 0) {

                    for (File file : files) {
                        if (file.isDirectory()) {
                            ManagementConfigPojo childFileReaderManagementPojo = new ManagementConfigPojo();

                            UserForm userForm = new UserForm();
                            ObjectNode additionalInfo = mapper.createObjectNode();
                            additionalInfo.put("filePath", file.getPath());
                            userForm.setDataValues(additionalInfo);

                            // Directory nodes set the key on the ConfigInfo that the pojo already
                            // holds and get no details or credential form.
                            childFileReaderManagementPojo.getConfigInfo().setPluginKey(FileSystemTest.FILE_SYSTEM_MANAGEMENT_PLUGIN_KEY);
                            childFileReaderManagementPojo.setAdditionalConfigurationForm(userForm);
                            childFileReaderManagementPojo.setUserCredentialForm(null);

                            ret.add(childFileReaderManagementPojo);
                        } else {
                            ManagementConfigPojo fileChild = new ManagementConfigPojo();
                            UserForm userForm = new UserForm();
                            ObjectNode additionalInfo = mapper.createObjectNode();
                            additionalInfo.put("filePath", file.getPath());

                            userForm.setDataValues(additionalInfo);
                            fileChild.setAdditionalConfigurationForm(userForm);
                            ConfigInfo info = new ConfigInfo();
                            info.setPluginKey(FileSystemTest.FILE_LINE_READER_PLUGIN_KEY);
                            fileChild.setConfigInfo(info);
                            ConfigurationDetails details = new ConfigurationDetails();
                            // The class name is looked up from the key-to-class map that
                            // FileSystemTest provides for the line reader key.
                            details.setClassName(FileSystemTest.pluginKeyToClassAndConfig.get(FileSystemTest.FILE_LINE_READER_PLUGIN_KEY)
                                    .getClazz().getName());
                            details.setType(PluginType.DATASOURCE);
                            fileChild.setDetails(details);
                            ret.add(fileChild);
                        }
                    }
                }
            }

            response.setNodes(ret);

        }
        return response;
    }


    @Override
    public void init(ObjectNode pluginConfig) throws Exception {
        this.pluginConfig = (ObjectNode) pluginConfig.get("formData");
    }

    @Override
    public void dispose() {

    }
}
