/*
 * Reads text files line by line as a data source and returns each line as a StringEvent, keeping
 * its progress in a FileDataRef of file index and line number. getNext loads the file for the
 * current index on first use or after the buffers are cleared. Once the line number reaches that
 * file's line count, it moves to the next index until it finds a file with lines or no such file
 * exists. The path comes from the configuration, and an optional placeholder in it is replaced by
 * the index; without a placeholder only the one configured file is read. init must run before
 * getNext so that pluginConfig is set.
 */
package impl.file.line;

import api.exeptions.PluginBadConfigException;
import api.exeptions.PluginIllegalStateException;
import api.pojo.config.PluginConfiguration;
import api.pojo.dataref.DataRef;
import api.pojo.event.Event;
import api.pojo.event.StringEvent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.AbstractDataSourcePlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileLineReaderPlugin extends AbstractDataSourcePlugin {


    /**
     * Every line of the file at the current index; null until loaded and after clearBuffers.
     */
    protected List<String> linesInCurrentFile;


    protected FileDataRef getFileDataRef() {

        if (currentPosition == null) {
            currentPosition = new FileDataRef(1, 0);
        }
        return getFileDataRef(currentPosition);
    }


    /**
     * Any other DataRef type is rejected, so the casts made by the callers cannot fail.
     */
    protected FileDataRef getFileDataRef(DataRef dataRef) {

        if (dataRef instanceof FileDataRef) {
            return (FileDataRef) dataRef;
        }

        throw new PluginBadConfigException("currentPosition is not time based");
    }


    @Override
    public void connect() {

    }

    @Override
    public void goToRef(DataRef ref) {
        // A null ref is accepted and makes the next read start again from file 1. The cleared
        // lines force the file at the new index to be read again.
        if (ref == null || ref instanceof FileDataRef) {
            clearBuffers();
            currentPosition = ref;
            return;
        }
        throw new PluginIllegalStateException("data ref must accomplice the plugin");
    }


    @Override
    public Event getNext() throws Exception {

        try {
            if (linesInCurrentFile == null || linesInCurrentFile.isEmpty()) {
                readFile();
            }
            // Also after a resume that stands at the end of a file, reading goes on in the next,
            // passing over empty files.
            while (linesInCurrentFile.size() == getFileDataRef().getLineNumber()) {
                boolean fileWasRead = readNextFileFlow();
                if (!fileWasRead) {
                    return null;
                }
            }
        } catch (IOException e) {
            throw new PluginIllegalStateException(e);
        }

        // Post-increment returns the current line and moves the position forward.
        int index = getFileDataRef().lineNumber++;
        String event = linesInCurrentFile.get(index);

        return new StringEvent(event);
    }


    /**
     * Loads the file at the current index without changing the line number, which lets a restored
     * position resume in the middle of a file.
     */
    private void readFile() throws IOException {
        int index = getFileDataRef().getFileIndex();


        String filePath = pluginConfig.getConfigAsString(FilePluginConfig.FILE_PATH);
        String indexPlaceholder = pluginConfig.getConfigAsString(FilePluginConfig.INDEX_PLACEHOLDER);

        if (indexPlaceholder != null) {
            filePath = filePath.replace(indexPlaceholder, String.valueOf(index));
        }

        linesInCurrentFile = Files.readAllLines(Paths.get(filePath));
        getFileDataRef().setFileIndex(index);

    }


    /**
     * Returns false when there is no placeholder or the next numbered file does not exist, and
     * getNext then returns null. Example: path "data/part{i}.txt" with placeholder "{i}" at index
     * 1 tries data/part2.txt.
     */
    private boolean readNextFileFlow() throws IOException {
        int index = getFileDataRef().getFileIndex();

        index++;
        String filePath = pluginConfig.getConfigAsString(FilePluginConfig.FILE_PATH);
        String indexPlaceholder = pluginConfig.getConfigAsString(FilePluginConfig.INDEX_PLACEHOLDER);
        if (indexPlaceholder == null) {
            return false;
        }
        String finalPath = filePath.replace(indexPlaceholder, String.valueOf(index));
        if (!Paths.get(finalPath).toFile().exists()) {
            return false;
        }

        linesInCurrentFile = Files.readAllLines(Paths.get(finalPath));
        getFileDataRef().setFileIndex(index);
        // A new file is read from its first line.
        getFileDataRef().setLineNumber(0);

        return true;
    }

    @Override
    public void clearBuffers() {
        this.linesInCurrentFile = null;
    }

    @Override
    public void dispose() {

    }


    @Override
    public Class<? extends DataRef> getReferenceClassType() {
        return FileDataRef.class;
    }


    @Override
    public PluginConfiguration getPluginConfig() {
        return pluginConfig;
    }

    @Override
    public void init(ObjectNode pluginConfig) {
        // Only the formData part of the given JSON is used, through FilePluginConfig.
        this.pluginConfig = new FilePluginConfig(pluginConfig);
    }
}
