/*
 * Holds column metadata (column name, length, precision, default value and type) on top of an
 * Annotation, whose contents the constructor hands to putAll.
 */
package annotations;

public class DBAnnotation extends Annotation{
    private String column;//列名
    private int length;//长度
    private int point;//精确度
    private String defaultVal;//默认值
    private String type;//类型
    /**
     * The typed fields are not filled from the passed annotation here; they stay null or 0 until
     * the matching setter is called.
     */
    public DBAnnotation(Annotation annotation){
        putAll(annotation);
    }

    public String getColumn() {
        return column;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public int getLength() {
        return length;
    }

    public int getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setType(String type) {
        this.type = type;
    }
}
