package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;

public class RepositoryHandler
{
    /** The repository of the study folders, under the DATADIR setting */
    public static final String DATA = "DATADIR";

    /**
     * @return the folder of the id in the repository, or null when there is none
     */
    public static String getLocation(String repository, String id)
    {
        File dir = new File(IMEnvBase.getEnv(repository), id);
        return dir.isDirectory() ? dir.getPath() : null;
    }
}
