/**
 * Interfaz para implementar un listener de texts de entrada.
 */
public interface TextListener {
    /**
     * Método ejecutado en la respuesta de la introducción del text.
     * @param text text introducido
     */
    public abstract void onText(String text);
}
