package miraria;

import negocio.Controlador;
import negocio.Eventos;

import telas.frmEntrada;
import telas.frmPrincipal;

/**
 * Classe principal do programa, usada (1) para chamar o programa a partir da
 * linha de comando ou (2) para iniciar o programa carregando a tela inicial.
 */

public class Main {

    public Main()
    {

        // prepara a tela de entrada
        frmEntrada telaEntrada = new frmEntrada();
        telaEntrada.setVisible(true);

        // t1 starts at 0, so the first test sees a negative difference and the loop is always
        // entered. It polls the clock without sleeping until 5000 ms pass or the user asks to
        // stop.
        long t0 = System.currentTimeMillis();
        long t1 = 0;

        // mantém a tela de entrada por até 5 segundos ou até o usuário pedir para parar
        while (!telaEntrada.pediuPraParar() && (t1 - t0) < 5000)
        {
            t1 = System.currentTimeMillis();
        }

        // The entry screen is hidden and released before the main window is created, so the two
        // are not shown together.
        telaEntrada.setVisible(false);
        telaEntrada.dispose();


        // carrega a tela principal
        frmPrincipal frmCaso = new frmPrincipal();
        frmCaso.setVisible(true);


    }

    /**
     * Ponto de entrada: processa as opções da linha de comando ou abre o modo gráfico.
     * @param args opções da linha de comando
     */
    public static void main(String[] args)
    {

        // linha de comando (JVM)
        boolean linhaDeComando = false;
        // These default to false, so the test-server modes are off unless -t is given.
        boolean srvTeste = false;
        boolean help = false;
        boolean debug = false;
        // opções
        String arquivos = null;
        String chaves = null;
        String senha = null;
        String conf = null;
        String saida = null;
        String caso = null;
        String codComp = null;

        // a ajuda sai direto do código
        String helpMsg =
        "\n"+
        "**** Transmissor Bancário ****\n" +
        "\n" +
        "USO: \n" +
        "java -jar MiraRia : Modo gráfico interativo\n" +
        "java -jar MiraRia [--help|-H|/H|-h|/h|-?|/?] : Esta ajuda\n" +
        "java -jar MiraRia -a=PASTA_ARUIVOS -n=NUMERO_CASO -c=ARQ_CHAVES -s=SENHA_16_CARAC -o=PASTA_CONF -x=PASTA_SAIDA -r=COMPUTADOR_RECEPTOR : modo linha de comando\n" +
        "\n" +
        "onde:\n" +
	    "PASTA_ARUIVOS: caminho da pasta onde estao os dois arquivos ZIP e HASH a serem transmitidos\n"+
        "NUMERO_CASO: numero do caso a ser transmitido no formato XXX.XXX/XXXX\n" +
        "ARQ_CHAVES: caminho do ARQUIVO onde estão as chaves\n" +
        "SENHA_16_CARAC: senha utilizada para abrir o arquivo de chaves.\n" +
        "PASTA_CONF: pasta onde estão os arquivos de configuração do Transmissor e do Validador\n"+
        "PASTA_SAIDA: pasta onde serão salvos os comprovantes de envio de dados \n" +
	    "COMPUTADOR_RECEPTOR: código do computador para onde serão enviados os dados \n"+
        "\n" +
        "OUTRAS OPÇÕES:\n" +
        "-d : apresentar mensagens de progresso, erros e avisos.\n" +
        "\n";

        boolean srvTesteVamp = false;

        // entendendo as opcoes de linha de comando
        if (args.length > 0)
        {
            // Arguments are read in order, so a repeated option keeps its last value, and
            // unrecognised arguments are ignored.
            for (int i = 0; i < args.length; i++) {

                String argumento = args[i].trim();

                // Options are matched by prefix, so "-help" or "-abc=x" also count. Help is tested
                // first, and once it is set it overrides every other option.
                if (argumento.startsWith("-?") || argumento.startsWith("--help") || argumento.startsWith("/?") || argumento.startsWith("/h") || argumento.startsWith("/H") || argumento.startsWith("-h") || argumento.startsWith("-H"))
                {
                    linhaDeComando = true;
                    help = true;
                }
                else if (argumento.startsWith("-a"))
                {
                    linhaDeComando = true;
                    // The value must contain no '='. "-a=x=y" splits into 3 parts and "-a=" into
                    // 1, because split drops trailing empty strings, and both cases turn on help.
                    String aSplit[] = argumento.split("=");
                    if (aSplit.length == 2) {
                        arquivos = aSplit[1];
                    }
                    else
                    {
                        help = true;
                    }

                }
                else if (argumento.startsWith("-c"))
                {
                    linhaDeComando = true;
                    String cSplit[] = argumento.split("=");
                    if (cSplit.length == 2)
                        chaves = cSplit[1];
                    else
                        help = true;
                }
                else if (argumento.startsWith("-s"))
                {
                    linhaDeComando = true;
                    String sSplit[] = argumento.split("=");
                    if (sSplit.length == 2)
                    {
                        senha = sSplit[1];
                    }
                    else
                    {
                        help = true;
                    }
                }
                else if (argumento.startsWith("-o"))
                {
                    linhaDeComando = true;
                    String oSplit[] = argumento.split("=");
                    if (oSplit.length == 2)
                        conf = oSplit[1];
                    else
                        help = true;
                }
                else if (argumento.startsWith("-x"))
                {
                    linhaDeComando = true;
                    String xSplit[] = argumento.split("=");
                    if (xSplit.length == 2)
                        saida = xSplit[1];
                    else
                        help = true;
                }
                else if (argumento.startsWith("-n"))
                {
                    linhaDeComando = true;
                    String nSplit[] = argumento.split("=");
                    if (nSplit.length == 2)
                    {
                        caso = nSplit[1];
                    }
                    else
                        help = true;
                }
                else if (argumento.startsWith("-r"))
                {
                    linhaDeComando = true;
                    String rSplit[] = argumento.split("=");
                    // Only 1 to 9 digits are accepted, so the later Integer.parseInt cannot
                    // overflow or fail: the largest such value, 999999999, is below 2147483647.
                    if (rSplit.length == 2 && rSplit[1].matches("[0-9]{1,9}"))
                    {
                        codComp = rSplit[1];
                    }
                    else
                        help = true;
                }
                else if (argumento.startsWith("-d"))
                {
                    // -d, -t and -v do not set linhaDeComando, so when they are given alone the
                    // graphical mode still opens, with these flags applied.
                    debug = true;
                }
                else if (argumento.startsWith("-t"))
                {
                    srvTeste = true;
                }
                else if (argumento.startsWith("-v")){
                    srvTesteVamp = true;
                }
            }
        }

        // This is set before anything below is written through Eventos.
        Eventos.setDebug(debug);

        if (srvTeste)
        {
            Eventos.setSrvTeste(true);
            Eventos.escreve("funcionando no servidor de testes");

        }

        if (srvTesteVamp)
        {
            Eventos.setSrvTesteVamp(true);
            Eventos.escreve("funcionando no servidor de testes do VAMP");
        }

        // se não tiver chamado pela linha de comando, cria o telão
        if (!linhaDeComando)
            new Main();
        else
        {
            // Help is printed instead of sending when any option was malformed or any of the seven
            // values is missing.
            if (!help)
            {
                // se tiver todos os parâmetros, pode processar um arquivo;
                // caso contrário, mostra help.
                if 	(arquivos != null &&
                     senha != null &&
                     chaves != null &&
                     conf != null &&
                     saida != null &&
                     caso != null &&
                     codComp != null) {

                    // seta a pasta onde deve ser salvos
                    // os arquivos de erro, progresso e comprovantes
                    Eventos.setPastaSaida(saida);
                    // seta para true a flag do eventos
                    // indicando que esta app está sendo
                    // executada através da linha de comando
                    // para que isto não seja enviado para
                    // componente gráfico nenhum
                    Eventos.setLinhaDeComando(true);
                    // inicia o controlador
                    Controlador controla = new Controlador(arquivos, true);
                    // envia o caso, passando a pasta onde estão os
                    // zips, o número do caso (xxx.xxx/xxxx), a pasta
                    // de configuração, o arquivo de chaves, a SENHA DE 16 CARACTERES
                    // para abertura do arquivo de chaves, a pasta de saída
                    // e o código do computador receptor
                    controla.enviarCaso(arquivos, caso, conf, chaves, senha, saida, null, Integer.parseInt(codComp));

                }
                else
                    System.out.println(helpMsg);


            }
            else
                System.out.println(helpMsg);
        }


    }

}
