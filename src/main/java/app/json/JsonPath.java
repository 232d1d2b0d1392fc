package app.json;

/** Builds a path string such as {@code $.name[0]} from a nesting stack. */
abstract class JsonPath {

    /**
     * Codes 1 and 2 add an index, 3 to 5 add a name, and any other code adds nothing. For example,
     * stack {1, 3} with index 0 and name "a" gives "$[0].a"; a null name gives "$[0].".
     */
    static String buildPath(int stackSize, int[] stack, String[] pathNames, int[] pathIndices) {
        StringBuilder result = new StringBuilder().append('$');
        for (int i = 0; i < stackSize; i++) {
            switch (stack[i]) {
                // indexed entries: [index]
                case 1:
                case 2:
                    result.append('[').append(pathIndices[i]).append(']');
                    break;

                // named entries: .name
                case 3:
                case 4:
                case 5:
                    result.append('.');
                    if (pathNames[i] != null) {
                        result.append(pathNames[i]);
                    }
                    break;

                default:
                    break;
            }
        }
        return result.toString();
    }
}
