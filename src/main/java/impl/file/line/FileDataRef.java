/*
 * Position within a numbered series of files, made of a file index and a line number; the
 * no-argument constructor leaves both at zero.
 */
package impl.file.line;

import api.pojo.dataref.DataRef;

public class FileDataRef extends DataRef {

    int fileIndex;
    /**
     * In FileLineReaderPlugin this is the zero-based index of the next line to return.
     */
    int lineNumber;


    public FileDataRef() {

    }

    public FileDataRef(int fileIndex, int lineNumber) {
        this.fileIndex = fileIndex;
        this.lineNumber = lineNumber;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
}
