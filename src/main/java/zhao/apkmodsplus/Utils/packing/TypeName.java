package zhao.apkmodsplus.Utils.packing;

import android.util.Pair;

import java.io.IOException;

public class TypeName {
    /**
     * Null for primitive and void types, and an empty string for a class in the default package.
     */
    public final String packageName;
    public final String simpleName;

    /**
     * Everything after the first '$' of the class name, so it can itself contain '$' (for example
     * "Entry$Example").
     */
    public final String nestedName;
    public final int arrayDims;

    /**
     * The consumed count must equal the whole length: "Ljava/lang/String;" consumes 18 of 18 and
     * passes, but "Ljava/lang/String;x" consumes 18 of 19 and throws.
     */
    public static TypeName parse(String str) throws IOException {
        Pair pair = parseInternal(str);
        if ((Integer)pair.second != str.length()) {
            throw new IOException("Invalid internal name: " + str);
        }
        return (TypeName)pair.first;
    }

    public TypeName(String packageName, String simpleName, String nestedName, int arrayDims) {
        this.packageName = packageName;
        this.simpleName = simpleName;
        this.nestedName = nestedName;
        this.arrayDims = arrayDims;
    }

    /**
     * Returns a Pair of the parsed TypeName and the count of characters read, which includes any
     * leading '[' and the closing ';', so text after the type can be left unread.
     */
    public static Pair parseInternal(String str) throws IOException {
        String simpleName;
        String nestedName;
        String packageName = null;

        int arrayDim = 0;
        String rest = str;

        // 解析类型是不是数组
        boolean isArray;
        // Each leading '[' adds one array dimension; an empty string, or one made only of '[',
        // throws because no type letter is left.
        do {
            if (0 == rest.length()) {
                throw new IOException("Invalid internal name: " + str);
            } else {
                isArray = rest.charAt(0) == '[';
                if (isArray) {
                    // 增加数组的维数
                    ++arrayDim;
                    // 去除前面的[
                    rest = rest.substring(1);
                }
            }
        } while(isArray);

        // 已读取的字符数，包括类型字符
        int off = arrayDim + 1;
        // Primitive and void letters give the Java keyword as simpleName and leave packageName
        // null.
        switch(rest.charAt(0)) {
            case 'B':
                simpleName = "byte";
                nestedName = null;
                break;
            case 'C':
                simpleName = "char";
                nestedName = null;
                break;
            case 'D':
                simpleName = "double";
                nestedName = null;
                break;
            case 'F':
                simpleName = "float";
                nestedName = null;
                break;
            case 'I':
                simpleName = "int";
                nestedName = null;
                break;
            case 'J':
                simpleName = "long";
                nestedName = null;
                break;
            case 'L': {
                int stop = rest.indexOf(';');

                // 没找到';'的情况是格式错误
                if (stop == -1) {
                    throw new IOException("Invalid internal name: " + str);
                }
                // 用来表示类型最后一个字符
                off += stop;
                // 去除开头的L和结尾的分号得到的部分就是类型名
                simpleName = rest.substring(1, stop);
                // 找类型尾部索引，准备找这个类型所在的包
                stop = simpleName.lastIndexOf('/');
                if (stop == -1) {
                    // 没有包名的类型包为空
                    packageName = "";
                } else {
                    // 找到类型所在的包，/ 变成 . 分隔
                    packageName = simpleName.substring(0, stop).replace('/', '.');
                    // 从/ + 1开始取后面的类型名称
                    simpleName = simpleName.substring(stop + 1);
                }

                // 这个是为了兼容Ljava/util/Map$Entry$Example形式，截取到第一个$的位置
                stop = simpleName.indexOf('$');

                if (stop != -1) {
                    // 从$开始截取，得到nestedName
                    nestedName = simpleName.substring(stop + 1);
                    // 拿到主类型名
                    simpleName = simpleName.substring(0, stop);
                } else {
                    nestedName = null;
                }
                break;
            }
            case 'S':
                simpleName = "short";
                nestedName = null;
                break;
            case 'V':
                simpleName = "void";
                nestedName = null;
                break;
            case 'Z':
                simpleName = "boolean";
                nestedName = null;
                break;
            // Any other type letter throws.
            default:
                throw new IOException("Invalid internal name: " + str);
        }

        // 返回封装后的数据
        return new Pair<>(new TypeName(packageName, simpleName, nestedName, arrayDim), off);
    }

    public String toDotted() {
        return this.format(false, false);
    }

    /**
     * With package "java.util", simple name "Map", nested name "Entry" and one dimension,
     * format(false, false) gives "java.util.Map.Entry[]" and format(true, true) gives
     * "Map$Entry[]". Only the first separator is changed, so a nested name like "Entry$Example"
     * keeps its inner '$'. A null or empty package is never written.
     */
    public String format(boolean omitPackage, boolean renderInnerClassSeparatorAsDollar) {
        String str = "";
        if (packageName != null && !packageName.isEmpty() && !omitPackage) {
            str = str + packageName + '.';
        }
        str = str + simpleName;
        if (nestedName != null) {
            str = str + (renderInnerClassSeparatorAsDollar ? '$' : '.') + nestedName;
        }
        for (int k = 0; k < arrayDims; ++k) {
            str = str + "[]";
        }
        return str;
    }

    @Override
    public String toString() {
        return this.toDotted();
    }
}
