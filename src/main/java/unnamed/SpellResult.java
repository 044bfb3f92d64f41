package unnamed;

/**
 * The spelling of a name: the initials (simpleSpell) and the whole pinyin (wholeSpell).
 */
public class SpellResult {
    public String simpleSpell = "";
    public String wholeSpell = "";
}
