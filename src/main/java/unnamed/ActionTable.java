package unnamed;

/**
 * The hero's action table (implemented by Hero): actions[action][variant] is the anim id that
 * action plays in the hero sprite sets 0 and 1 of /bin/actors.bin.
 */
public interface ActionTable {
    int[][] actions = {
        {0},
        {0},
        {1, 2},
        {18, 21, 24, 30, 33, 0, 0, 31, 0, 0, 0, 32},
        {4},
        {3},
        {5, 6, 7, 8, 9, 10, 11, 0, 0, 12},
        {0},
        {0},
        {13, 14, 15, 16, 17, 27},
        {34, 35},
        {36},
        {37},
        {38, 39},
        {40},
        {41},
        {42}
    };
}
