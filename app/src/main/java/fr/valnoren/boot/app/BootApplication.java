package fr.valnoren.boot.app;

import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.repository.InMemoryRepository;
import fr.valnoren.boot.spring.ApplicationLauncher;
import fr.valnoren.boot.spring.tasking.EnableTaskScheduler;
import fr.valnoren.boot.util.OperationResult;

import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The program: Spring Boot with the configurations of every module (package fr.valnoren.boot.bean)
 * and the application's own classes.
 */
@SpringBootApplication(scanBasePackages = {"fr.valnoren.boot.bean", "fr.valnoren.boot.app"})
@EnableTaskScheduler
public class BootApplication {

    public static void main(String[] args) {
        ApplicationLauncher.ensureSingleLaunch(BootApplication.class, true);
        SpringApplication.run(BootApplication.class, args);
    }

    /**
     * The operation history, kept in memory.
     */
    @Bean
    public DataRepository<OperationResult> operationResultRepository() {
        return new InMemoryRepository<>(new CopyOnWriteArrayList<>());
    }
}
