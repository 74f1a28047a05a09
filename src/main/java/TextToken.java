/**
 * <code>TextToken</code>es un modelo para representar los fragmentos de un text a renderizar.
 */
public final class TextToken {
    /** Text contenido en el <code>TextToken</code>. */
    public String text;
    
    /** Ancho en pixeles. */
    public int width;
    
    /**
     * Posición del primer Char del <code>TextToken</code> en el text completo.
     */
    public int start;
    
    /**
     * Posición del último Char del <code>TextToken</code> en el text completo (+ 1).
     */
    public int end;
    
    /**
     * Tipo del fragmento.
     */
    public byte kind;
    
    /**
     * Linea en la que se encuestra el <code>TextToken</code>.
     */
    public byte line;
}
